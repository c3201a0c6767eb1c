/*
 * Gson-mapped lease renewal offer, holding its identifier, rate and month count as nullable
 * strings.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class LeaseRenewalOfferOption(
    @SerializedName("id") var id: String? = null,
    @SerializedName("rate") var rate: String? = null,
    @SerializedName("number_of_months") var numberOfMonths: String? = null,
)
