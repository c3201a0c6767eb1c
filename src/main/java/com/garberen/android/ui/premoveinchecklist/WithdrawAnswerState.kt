/*
 * Holds the result of a withdraw call, the answers the server returned, as one screen state, and
 * implements Parcelable by hand so it can be saved and restored. writeToParcel writes the answer
 * count, then each answer, then the animation name. The Parcel constructor reads them back in
 * exactly that order, so any change to one side must be made to both.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.SubmittedAnswer

internal data class WithdrawAnswerState(
    val submitAnswerResponse : ArrayList<SubmittedAnswer>,
    override val animation: Animation
) : SurveyViewState(animation) {

    class WithdrawAnswerStateCreator : Parcelable.Creator<WithdrawAnswerState> {
        override fun createFromParcel(parcel: Parcel) = WithdrawAnswerState(parcel)
        override fun newArray(size: Int) = arrayOfNulls<WithdrawAnswerState>(size)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawAnswerState> = WithdrawAnswerStateCreator()
    }

    override fun describeContents() = 0

    /**
     * A count of zero gives an empty list. Animation.valueOf throws if the stored name matches no
     * constant.
     */
    constructor(parcel: Parcel) : this(arrayListOf<SubmittedAnswer>().apply {
        val size = parcel.readInt()
        if (size != 0) {
            repeat(size) {
                this.add(SubmittedAnswer.createFromParcel(parcel))
            }
        }
    }, Animation.valueOf(parcel.readString()!!))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(submitAnswerResponse.size)
        submitAnswerResponse.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(animation.name)
    }
}
