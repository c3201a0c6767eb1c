/*
 * Sealed, parcelable base of the survey screen states, each carrying a transition direction.
 */
package com.garberen.android.ui.survey

import android.os.Parcelable

sealed class SurveyState(open val animation: SurveyDirection) : Parcelable {
}
