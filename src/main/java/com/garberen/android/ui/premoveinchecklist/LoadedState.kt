/*
 * Survey view state holding the whole loaded survey and an animation, written to the parcel as the
 * survey's own fields followed by the animation name.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.PreMoveInSurvey

data class LoadedState(
    val survey: PreMoveInSurvey,
    override val animation: Animation
) : SurveyViewState(animation) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        survey.writeToParcel(parcel, 0)
        parcel.writeString(animation.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoadedState> {
        override fun createFromParcel(parcel: Parcel): LoadedState {
            // The survey is read first because its fields come before the animation name in the
            // parcel.
            return LoadedState(
                PreMoveInSurvey.CREATOR.createFromParcel(parcel),
                Animation.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<LoadedState?> {
            return arrayOfNulls(size)
        }
    }
}
