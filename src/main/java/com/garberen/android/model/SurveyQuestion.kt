/*
 * Holds one survey question as Gson reads it from JSON and carries it between Android components
 * as a hand-written Parcelable. writeToParcel and CREATOR must keep the same field order. isFinal
 * decides from the question's links whether the survey ends here.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SurveyQuestion(
    @SerializedName("id") val id: String,
    @SerializedName("text") val text: String,
    @SerializedName("question_type") val questionType: SurveyQuestionType?,
    @SerializedName("next_question_id") val nextQuestionId: String?,
    @SerializedName("progress") val progress: Int,
    @SerializedName("choices") val choices: List<Choice>,
) : Parcelable {
    /**
     * True only if neither the question nor any choice points onward; a question with no choices
     * and no next id counts as final.
     */
    val isFinal get() = nextQuestionId == null && choices.all { it.nextQuestionId == null }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        // The enum travels by its name and comes back through valueOf, so null stays null.
        parcel.writeString(questionType?.name)
        parcel.writeString(nextQuestionId)
        parcel.writeInt(progress)
        parcel.writeTypedList(choices)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SurveyQuestion> {
            // Fields are read in the order they were written. Id, text and choices are assumed
            // present, and reading throws if any is null.
            override fun createFromParcel(parcel: Parcel) = SurveyQuestion(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()?.let { SurveyQuestionType.valueOf(it) },
                parcel.readString(),
                parcel.readInt(),
                parcel.createTypedArrayList(Choice.CREATOR)!!
            )

            override fun newArray(size: Int): Array<SurveyQuestion?> = arrayOfNulls(size)
        }
    }
}
