/*
 * Names the direction a survey state carries in its animation field.
 */
package com.garberen.android.ui.survey

enum class SurveyDirection {
    NONE, FORWARDS, BACKWARDS
}
