package com.garberen.android.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Question(
    @SerializedName("id") val id: String,
    @SerializedName("text") val text: String,
    @SerializedName("question_type") val type: QuestionType2?,
    @SerializedName("next_question_id") val nextQuestionId: String?,
    @SerializedName("progress") val progress: Int,
    @SerializedName("choices") val choices: List<Choice>,
) : Parcelable {
    val isFinal get() = nextQuestionId == null && choices.all { it.nextQuestionId == null }
}
