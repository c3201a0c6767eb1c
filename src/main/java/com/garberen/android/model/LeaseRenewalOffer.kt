/*
 * Maps a lease renewal offer from JSON with Gson. Dates, rate, unit and resident names arrive as
 * preformatted strings ready for display, and options holds the renewal choices offered.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class LeaseRenewalOffer(
    @SerializedName("id") var id: String?,
    @SerializedName("formatted_due_by_date") var formattedDueByDate: String?,
    @SerializedName("days_notice") var daysNotice: Int,
    @SerializedName("survey_id") var surveyId: String?,
    @SerializedName("formatted_resident_in_unit") var formattedResidentInUnit: String?,
    @SerializedName("current_rate") var currentRate: String?,
    @SerializedName("formatted_lease_end_date") var formattedLeaseEndDate: String?,
    @SerializedName("residency_id") var residencyId: String?,
    @SerializedName("confirmation_message") var confirmationMessage: String?,
    @SerializedName("options") var options: List<LeaseRenewalOfferOption>?,
    @SerializedName("unit_number") var unitNumber: String?,
    @SerializedName("resident_names") var residentNames: String?)
