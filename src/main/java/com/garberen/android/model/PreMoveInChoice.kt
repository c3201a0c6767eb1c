/*
 * Holds one pre-move-in answer choice (value, display text, optional next question id), parsed by
 * Gson and carried between Android components as a Parcelable.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PreMoveInChoice(
    @SerializedName("value")
    val value: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("next_question_id")
    val nextQuestionId: String?
): Parcelable {
    override fun describeContents() = 0

    /**
     * ChildQuestions writes this output straight into its own parcel, so these three writes must
     * stay in step with PreMoveInChoiceCreator and with the reading loop in ChildQuestions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.value)
        parcel.writeString(this.text)
        parcel.writeString(this.nextQuestionId)
    }

    class PreMoveInChoiceCreator : Parcelable.Creator<PreMoveInChoice> {
        override fun createFromParcel(parcel: Parcel): PreMoveInChoice =
            PreMoveInChoice(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<PreMoveInChoice?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreMoveInChoice> = PreMoveInChoiceCreator()
    }
}
