/*
 * Body posted when choosing a lease renewal option; doNotRenew sends it with renewing false and a
 * null optionId.
 */
package com.garberen.android.network.leaserenewal

import com.google.gson.annotations.SerializedName

data class LeaseRenewalOptionSelection(
    @SerializedName("residency_id")
    val residencyId: String,

    @SerializedName("renewing")
    val renewing: Boolean,

    @SerializedName("lease_renewal_offer_option_id")
    val optionId: String?,
)
