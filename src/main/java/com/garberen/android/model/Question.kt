/*
 * Wraps a checklist section as a Parcelable. writeToParcel writes each field in a fixed order, and
 * QuestionCreator must read them back in exactly that order.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A section of the pre move-in checklist: its yes/no head question, the answer stored for it and the
 * [childQuestions] that make up the section.
 */
data class Question(
    val id: String,
    val text: String,
    var answerId: String?,
    var answerText: String?,
    var isCompleted: Boolean,
    val type: QuestionType?,
    val nextQuestionId: String?,
    val progress: Int,
    val choices: List<PreMoveInChoice>,
    val childQuestions: List<ChildQuestions>
) : Parcelable {
    /**
     * Read-only alias that returns id.
     */
    val questionId: String
        get() = id

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.text)
        parcel.writeString(this.answerId)
        parcel.writeString(this.answerText)
        // The boolean is written as 1 or 0 and read back as true for any nonzero int.
        parcel.writeInt(if (this.isCompleted) 1 else 0)
        // The enum is written by name, and a null type writes a null string. On read, valueOf
        // throws IllegalArgumentException for a name QuestionType lacks.
        parcel.writeString(this.type?.name)
        parcel.writeString(this.nextQuestionId)
        parcel.writeInt(this.progress)
        // Both lists are written element by element through each element's own writeToParcel and
        // are rebuilt with the matching CREATOR.
        parcel.writeTypedList(this.choices)
        parcel.writeTypedList(this.childQuestions)
    }

    class QuestionCreator : Parcelable.Creator<Question> {
        /**
         * The non-null assertions on id, text and both lists throw if the parcel holds nulls
         * there.
         */
        override fun createFromParcel(parcel: Parcel): Question = Question(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()?.let { QuestionType.valueOf(it) },
            parcel.readString(),
            parcel.readInt(),
            parcel.createTypedArrayList(PreMoveInChoice.CREATOR)!!,
            parcel.createTypedArrayList(ChildQuestions.CREATOR)!!
        )

        override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposed as a static field because Android looks up CREATOR by that name when it
         * unparcels.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Question> = QuestionCreator()
    }
}
