/*
 * Gson-mapped card summary where the JSON key id fills leaseRenewalOfferId.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class LeaseRenewalOfferCardData(
    @SerializedName("id") var leaseRenewalOfferId: String?,
    @SerializedName("due_by") var dueBy: String?)
