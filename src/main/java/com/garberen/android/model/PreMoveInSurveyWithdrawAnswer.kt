/*
 * Gson-mapped withdrawal entry grouping withdraw answers under one survey question.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class PreMoveInSurveyWithdrawAnswer(
    @SerializedName("question_id") val questionId: String,
    @SerializedName("answers") val answers: List<WithdrawAnswer>
)
