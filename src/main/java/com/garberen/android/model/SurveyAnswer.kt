/*
 * Gson-mapped survey answer, with nullable id, question id and value. It is parcelled as three
 * strings in a fixed order.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SurveyAnswer(
    @SerializedName("id") val id: String?,
    @SerializedName("question_id") val questionId: String?,
    @SerializedName("value") val value: String?

) : Parcelable {

  /**
   * Nulls are written as null strings, so any field may be absent and still round-trip through the
   * parcel.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(questionId)
    parcel.writeString(value)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<SurveyAnswer> {
    /**
     * Reads back in the same id, questionId, value order used by writeToParcel.
     */
    override fun createFromParcel(parcel: Parcel): SurveyAnswer {
      return SurveyAnswer(
          id = parcel.readString(),
          questionId = parcel.readString(),
          value = parcel.readString()
      )
    }

    /**
     * Lets Android allocate null-filled SurveyAnswer arrays for bulk reads.
     */
    override fun newArray(size: Int): Array<SurveyAnswer?> {
      return arrayOfNulls(size)
    }
  }

}
