/*
 * Wraps the ordered question list of a pre-move-in survey so the whole survey can travel through
 * an Android Parcel. writeToParcel writes a count and then each question in turn, and the creator
 * reads them back one by one through Question.CREATOR.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PreMoveInFormattedSurvey(
    @SerializedName("questions")
    var questions: List<Question>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.questions.size)

        questions.forEach { question ->
            question.writeToParcel(parcel, 0)
        }
    }

    class PreMoveInFormattedSurveyCreator : Parcelable.Creator<PreMoveInFormattedSurvey> {
        override fun createFromParcel(parcel: Parcel): PreMoveInFormattedSurvey {
            val questions = mutableListOf<Question>()
            // For a count of 3, three Question records are read in written order, keeping the list
            // order; a count of 0 gives an empty list.
            val n = parcel.readInt()
            for (i in 0 until n) {
                questions.add(Question.CREATOR.createFromParcel(parcel))
            }
            return PreMoveInFormattedSurvey(questions)
        }

        override fun newArray(size: Int): Array<PreMoveInFormattedSurvey?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreMoveInFormattedSurvey> = PreMoveInFormattedSurveyCreator()
    }
}
