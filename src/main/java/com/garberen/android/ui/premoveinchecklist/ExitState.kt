/*
 * Survey view state describing how the survey exits, with an optional toast text and two flags,
 * written to the parcel in declaration order.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcel
import android.os.Parcelable

data class ExitState(
    val toastMessage: String? = null,
    val successfulExit: Boolean = false,
    val showOutroDialog: Boolean = false
) : SurveyViewState(Animation.NONE) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, so a missing toast message comes back as null.
        parcel.writeString(toastMessage)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (successfulExit) 1 else 0)
        parcel.writeInt(if (showOutroDialog) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExitState> {
        override fun createFromParcel(parcel: Parcel): ExitState {
            val toastMessage = parcel.readString()
            val successfulExit = parcel.readInt() != 0
            val showOutroDialog = parcel.readInt() != 0

            return ExitState(toastMessage, successfulExit, showOutroDialog)
        }

        override fun newArray(size: Int): Array<ExitState?> {
            return arrayOfNulls(size)
        }
    }
}
