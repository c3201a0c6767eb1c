package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * Survey question kinds; Gson maps each lowercase wire value, such as "yes_no", to its constant.
 */
enum class SurveyQuestionType {
    @SerializedName("yes_no")
    YES_NO,

    @SerializedName("multiple_choice")
    MULTIPLE_CHOICE,

    @SerializedName("multiple_select")
    MULTIPLE_SELECT,

    @SerializedName("range")
    RANGE,

    @SerializedName("free_text")
    FREE_TEXT,
}
