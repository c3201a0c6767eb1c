package com.garberen.android.ui.survey

import android.os.Parcelable

sealed class SurveyState(open val direction: SurveyDirection) : Parcelable {
}
