/*
 * Survey view state carrying submitted answers and an animation, written to a Parcel and rebuilt
 * from it in the same field order.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.SubmittedAnswer

data class AnswerSubmitState(
    private val submitAnswerResponse: ArrayList<SubmittedAnswer>,
    override val animation: Animation
) : SurveyViewState(animation) {
    /**
     * Writes the count first so the reader knows how many answers follow, then each answer, then
     * the name of the animation constant.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(submitAnswerResponse.size)
        submitAnswerResponse.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(animation.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnswerSubmitState> {
        override fun createFromParcel(parcel: Parcel): AnswerSubmitState {
            // Reads in write order: for example, a count of 2 reads two answers before the
            // animation name.
            val numberOfSubmittedAnswerResponse = parcel.readInt()
            val submittedAnswerResponses = ArrayList<SubmittedAnswer>(numberOfSubmittedAnswerResponse)

            for (i in 0 until numberOfSubmittedAnswerResponse) {
                submittedAnswerResponses.add(SubmittedAnswer.CREATOR.createFromParcel(parcel))
            }

            val animation = Animation.valueOf(parcel.readString()!!)
            return AnswerSubmitState(submittedAnswerResponses, animation)
        }

        override fun newArray(size: Int): Array<AnswerSubmitState?> {
            return arrayOfNulls(size)
        }
    }
}
