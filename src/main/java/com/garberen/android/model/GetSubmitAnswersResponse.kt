package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetSubmitAnswersResponse(
    @SerializedName("id") val id: String,
    @SerializedName("question_id") val questionId: String?

) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(questionId)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<GetSubmitAnswersResponse> {
    override fun createFromParcel(parcel: Parcel): GetSubmitAnswersResponse {
      return GetSubmitAnswersResponse(
          id = parcel.readString(),
          questionId = parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<GetSubmitAnswersResponse?> {
      return arrayOfNulls(size)
    }
  }

}
