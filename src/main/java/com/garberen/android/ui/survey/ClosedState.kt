/*
 * Represents a closed survey that carries no data and passes SurveyDirection.NONE to SurveyState;
 * its parcel form is a single int marker that CREATOR turns back into a fresh instance.
 */
package com.garberen.android.ui.survey

import android.os.Parcel
import android.os.Parcelable

class ClosedState : SurveyState(SurveyDirection.NONE) {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Presence marker read back by CREATOR.
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClosedState> {
            // Any nonzero marker restores a new ClosedState, and a zero yields null.
            override fun createFromParcel(source: Parcel) =
                if (source.readInt() != 0) ClosedState() else null

            override fun newArray(size: Int): Array<ClosedState?> = arrayOfNulls(size)
        }
    }
}
