/*
 * Carries one question with its choices and the id of the next question, built by Gson and passed
 * between components in a Parcel. writeToParcel and PreMoveInQuestionCreator must match field by
 * field and in the same order. The nullable type goes behind a 1/0 presence flag, and the choices
 * go behind their count, each written and read by PreMoveInChoice's own parcel code.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PreMoveInQuestion(
  @SerializedName("id") val id: String,
  @SerializedName("text") val text: String,
  @SerializedName("question_type") val type: QuestionType?,
  @SerializedName("next_question_id") val nextQuestionId: String?,
  @SerializedName("progress") val progress: Int,
  @SerializedName("choices") val choices: List<PreMoveInChoice>
) : Parcelable {

  class PreMoveInQuestionCreator : Parcelable.Creator<PreMoveInQuestion> {
    override fun createFromParcel(source: Parcel): PreMoveInQuestion {
      val id = source.readString()
      val text = source.readString()
      // A flag of 0 means type was null. Otherwise the enum comes back from its constant name, so
      // valueOf throws IllegalArgumentException if the name matches no QuestionType constant.
      val questionType = if (source.readInt() != 0) {
        QuestionType.valueOf(source.readString())
      } else {
        null
      }
      val nextQuestionId = source.readString()
      val progress = source.readInt()
      val count = source.readInt()
      val choices = mutableListOf<PreMoveInChoice>()
      // Reads exactly count choices back to back. A list written with size 0 comes back empty.
      for (i in 0 until count) {
        choices.add(PreMoveInChoice.CREATOR.createFromParcel(source))
      }
      return PreMoveInQuestion(id, text, questionType, nextQuestionId, progress, choices)
    }

    override fun newArray(size: Int): Array<PreMoveInQuestion?> = arrayOfNulls(size)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(text)
    if (type != null) {
      dest.writeInt(1)
      dest.writeString(type.name)
    } else {
      dest.writeInt(0)
    }
    dest.writeString(nextQuestionId)
    dest.writeInt(progress)
    dest.writeInt(choices.size)
    for (choice in choices) {
      // Each choice is written with flags 0, whatever flags this call received.
      choice.writeToParcel(dest, 0)
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<PreMoveInQuestion> = PreMoveInQuestionCreator()
  }
}
