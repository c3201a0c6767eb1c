/*
 * Gson-mapped answer entry for withdrawing a survey response. It carries a _destroy marker beside
 * id, question and value, and it is Parcelable.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * isDestroy maps the JSON key _destroy and stays nullable text rather than a Boolean.
 */
data class WithdrawAnswer(
    @SerializedName("id") val id: String?,
    @SerializedName("question_id") val questionId: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("_destroy") val isDestroy: String?

) : Parcelable {

  /**
   * Writes four strings, nulls included, in the order that createFromParcel reads them.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(questionId)
    parcel.writeString(value)
    parcel.writeString(isDestroy)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<WithdrawAnswer> {
    /**
     * Restores the fields in the same order they were written, so the _destroy marker comes last.
     */
    override fun createFromParcel(parcel: Parcel): WithdrawAnswer {
      return WithdrawAnswer(
          id = parcel.readString(),
          questionId = parcel.readString(),
          value = parcel.readString(),
          isDestroy = parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<WithdrawAnswer?> {
      return arrayOfNulls(size)
    }
  }

}
