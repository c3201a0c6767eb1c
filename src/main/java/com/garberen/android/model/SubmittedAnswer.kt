/*
 * Gson-mapped reference to a submitted answer by id, with an optional question id, that can be
 * passed between Android components as a Parcelable.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubmittedAnswer(
    @SerializedName("id") val id: String,
    @SerializedName("question_id") val questionId: String?

) : Parcelable {

  /**
   * The field order here is the order createFromParcel reads back, and a null questionId is
   * written as a null string.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(questionId)
  }

  /**
   * No file descriptors are written, so the flags are 0.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<SubmittedAnswer> {
    override fun createFromParcel(parcel: Parcel): SubmittedAnswer {
      return SubmittedAnswer(
          id = parcel.readString(),
          questionId = parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<SubmittedAnswer?> {
      return arrayOfNulls(size)
    }
  }

}
