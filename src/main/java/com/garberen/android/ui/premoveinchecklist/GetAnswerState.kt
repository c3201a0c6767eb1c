/*
 * Survey view state holding loaded survey answers plus an animation, written to and read from a
 * Parcel as count, answers, then animation name.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.SurveyAnswer

data class GetAnswerState(
    val answers: ArrayList<SurveyAnswer>,
    override val animation: Animation
) : SurveyViewState(animation) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(answers.size)
        answers.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(animation.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetAnswerState> {
        override fun createFromParcel(parcel: Parcel): GetAnswerState {
            // The count sizes the list and bounds the loop, so it must come before the answers
            // exactly as written.
            val numberOfAnswers = parcel.readInt()
            val answers = ArrayList<SurveyAnswer>(numberOfAnswers)

            for (i in 0 until numberOfAnswers) {
                answers.add(SurveyAnswer.CREATOR.createFromParcel(parcel))
            }

            // The name must match an Animation constant: valueOf throws on any other value, and !!
            // throws on null.
            val animation = Animation.valueOf(parcel.readString()!!)
            return GetAnswerState(answers, animation)
        }

        override fun newArray(size: Int): Array<GetAnswerState?> {
            return arrayOfNulls(size)
        }
    }
}
