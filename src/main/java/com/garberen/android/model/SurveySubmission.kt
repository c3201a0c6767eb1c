package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/** One question's answer as a survey's submission sends it. */
data class AnswerSubmission(
    @SerializedName("question_id") val questionId: String,
    @SerializedName("value") val value: String? = null,
    @SerializedName("selected_options") val selectedOptions: List<String>? = null,
)

/**
 * The request body: one answers array holding an AnswerSubmission per question.
 */
data class SurveySubmission(@SerializedName("answers") val answers: List<AnswerSubmission>)
