/*
 * Gson-mapped survey that can also be sent through an Android Parcel. writeToParcel emits the
 * scalar fields, then the question count, then each question. createFromParcel reads them back in
 * that same order, so both methods must change together.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PreMoveInSurvey(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("introduction") val introduction: String?,
    @SerializedName("first_question_id") val firstQuestionId: String,
    @SerializedName("max_progress") val maxProgress: Int,
    @SerializedName("for_lease_renewal") val forLeaseRenewal: Boolean,
    @SerializedName("questions") val questions: List<PreMoveInQuestion>

) : Parcelable {

  /**
   * The order here must match createFromParcel exactly, because a Parcel stores values by
   * position, not by name.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(name)
    parcel.writeString(introduction)
    parcel.writeString(firstQuestionId)
    parcel.writeInt(maxProgress)
    // The Boolean is stored as an int: true becomes 1 and false becomes 0, and reading treats any
    // non-zero value as true.
    parcel.writeInt(if (forLeaseRenewal) 1 else 0)
    // The count goes first so the reader knows how many questions to rebuild. An empty list writes
    // 0 and nothing after it.
    parcel.writeInt(questions.size)
    questions.forEach { it.writeToParcel(parcel, 0) }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<PreMoveInSurvey> {
    override fun createFromParcel(parcel: Parcel): PreMoveInSurvey {
      return PreMoveInSurvey(
          id = parcel.readString(),
          name = parcel.readString(),
          introduction = parcel.readString(),
          firstQuestionId = parcel.readString(),
          maxProgress = parcel.readInt(),
          forLeaseRenewal = parcel.readInt() != 0,
          // The question count is written once and used both as capacity and loop bound
          questions = parcel.readInt().let { size ->
            ArrayList<PreMoveInQuestion>(size)
                .also { list ->
                  for (i in 1..size) {
                    // Each question reads its own fields from the shared parcel and advances its
                    // position. For size 0 the range 1..0 is empty, so no question is read.
                    list.add(PreMoveInQuestion.CREATOR.createFromParcel(parcel))
                  }
                }
          }
      )
    }

    /**
     * Lets Android allocate typed, null-filled arrays when it unparcels many surveys at once.
     */
    override fun newArray(size: Int): Array<PreMoveInSurvey?> {
      return arrayOfNulls(size)
    }
  }

}
