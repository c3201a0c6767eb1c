/*
 * Question kinds, each tagged with the JSON string Gson maps to it.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

enum class QuestionType {

  @SerializedName("yes_no") YES_NO,
  @SerializedName("free_text")  FREE_TEXT
}
