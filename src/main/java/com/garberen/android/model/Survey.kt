/*
 * Holds a survey and its questions, and implements Parcelable so it can be written to an Android
 * Parcel and rebuilt from one. writeToParcel and Creator.createFromParcel must stay in step,
 * because the parcel is read back field by field in the order it was written.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Survey(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("introduction") val introduction: String?,
        @SerializedName("first_question_id") val firstQuestionId: String,
        @SerializedName("max_progress") val maxProgress: Int,
        @SerializedName("for_lease_renewal") val forLeaseRenewal: Boolean,
        @SerializedName("questions") val questions: List<SurveyQuestion>) : Parcelable {

    /**
     * False for both a null and an empty introduction.
     */
    val hasIntroduction: Boolean
        get() = !this.introduction.isNullOrEmpty()

    /**
     * first throws NoSuchElementException when no question has the given id.
     */
    fun findQuestion(questionId: String): SurveyQuestion {
        return this.questions.first { it.id == questionId }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(introduction)
        writeString(firstQuestionId)
        writeInt(maxProgress)
        // The Boolean is stored as 1 or 0 and read back as true for any non-zero value.
        writeInt((if (forLeaseRenewal) 1 else 0))
        // The question count goes first, so the reader knows how many questions to rebuild.
        writeInt(questions.size)
        questions.forEach { it.writeToParcel(dest, 0) }
    }

    class Creator : Parcelable.Creator<Survey> {
        override fun createFromParcel(source: Parcel): Survey {
            return Survey(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt() != 0,
                    List<SurveyQuestion>(source.readInt()) { SurveyQuestion.CREATOR.createFromParcel(source) }
            )
        }

        override fun newArray(size: Int): Array<Survey?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Survey> = Creator()
    }
}
