/*
 * Sealed parcelable base for survey screen states, each with an animation.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcelable

sealed class SurveyViewState(open val animation: Animation) : Parcelable
