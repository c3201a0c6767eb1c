/*
 * Holds a pre-move-in checklist card's survey ids and progress counts from JSON; every field
 * defaults to null, so any key absent from the payload stays null.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class PreMoveInChecklistCardData(
        @SerializedName("name")
        var name: String? = null,

        @SerializedName("survey_id")
        var surveyId: String? = null,

        @SerializedName("user_survey_id")
        var userSurveyId: String? = null,

        @SerializedName("total_questions")
        var totalQuestions: String? = null,

        @SerializedName("total_answered")
        var totalAnswered: String? = null
)
