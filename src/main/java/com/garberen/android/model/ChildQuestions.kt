/*
 * Holds one survey question with its recorded answer, type, next-question link, progress and
 * choices, filled by Gson and passed between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order and ChildQuestionsCreator reads them back in that same order,
 * so the two must change together.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChildQuestions(
    @SerializedName("id")
    val id: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("answer_id")
    var answerId: String?,
    @SerializedName("value")
    var answerText: String?,
    @SerializedName("question_type")
    val type: QuestionType?,
    @SerializedName("next_question_id")
    val nextQuestionId: String?,
    @SerializedName("progress")
    val progress: Int,
    @SerializedName("choices")
    val choices: List<PreMoveInChoice>
) : Parcelable {
    val questionId: String
        get() = id

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.text)
        parcel.writeString(this.answerId)
        parcel.writeString(this.answerText)

        // A 1/0 flag comes before the type name so the reader knows whether a name follows; a null
        // type writes only the 0.
        if (this.type != null) {
            parcel.writeInt(1)
            parcel.writeString(this.type.name)
        } else
            parcel.writeInt(0)

        parcel.writeString(this.nextQuestionId)
        parcel.writeInt(this.progress)
        // The count goes first so the reader knows how many choices follow; each choice then
        // writes its own three strings.
        parcel.writeInt(this.choices.size)

        choices.forEach { choice ->
            choice.writeToParcel(parcel, 0)
        }
    }

    class ChildQuestionsCreator : Parcelable.Creator<ChildQuestions> {
        override fun createFromParcel(parcel: Parcel): ChildQuestions {
            val id = parcel.readString()
            val text = parcel.readString()
            val answerId = parcel.readString()
            val value = parcel.readString()
            // Rebuilds the type from the name written above; QuestionType.valueOf throws if the
            // name matches no constant.
            val type = if (parcel.readInt() != 0) QuestionType.valueOf(parcel.readString()) else null
            val nextQuestionId = parcel.readString()
            val progress = parcel.readInt()
            val choices = mutableListOf<PreMoveInChoice>()

            // With n = 2, exactly two PreMoveInChoice records are read, in the order they were
            // written.
            val n = parcel.readInt()
            for (i in 0 until n) {
                choices.add(PreMoveInChoice.CREATOR.createFromParcel(parcel))
            }
            return ChildQuestions(id, text, answerId, value, type, nextQuestionId, progress, choices)
        }

        override fun newArray(size: Int): Array<ChildQuestions?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChildQuestions> = ChildQuestionsCreator()
    }
}
