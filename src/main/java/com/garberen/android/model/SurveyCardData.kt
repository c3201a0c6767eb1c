/*
 * Holds the name, expiry date string and survey id that Gson maps from a survey card's JSON.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class SurveyCardData(
        @SerializedName("name") var name: String? = null,
        @SerializedName("expires_on") var expiresOn: String? = null,
        @SerializedName("survey_id") var surveyId: String? = null
)
