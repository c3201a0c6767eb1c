/*
 * Holds an optional toast message and two flags, passing SurveyDirection.NONE to SurveyState. It
 * writes them to a Parcel as a string followed by two ints, and CREATOR reads them back in that
 * same order.
 */
package com.garberen.android.ui.survey

import android.os.Parcel
import android.os.Parcelable

data class ExitState(
    val toastMessage: String? = null,
    val successfulExit: Boolean = false,
    val showOutroDialog: Boolean = false
) : SurveyState(SurveyDirection.NONE) {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toastMessage)
        // Booleans are stored as ints, 1 for true and 0 for false, and CREATOR treats any nonzero
        // value as true.
        dest.writeInt(if (successfulExit) 1 else 0)
        dest.writeInt(if (showOutroDialog) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExitState> {
            override fun createFromParcel(source: Parcel): ExitState = ExitState(
                toastMessage = source.readString(),
                successfulExit = source.readInt() != 0,
                showOutroDialog = source.readInt() != 0
            )

            override fun newArray(size: Int): Array<ExitState?> = arrayOfNulls(size)
        }
    }
}
