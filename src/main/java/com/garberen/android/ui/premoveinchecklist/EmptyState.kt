/*
 * Survey view state with no data and no animation; its parcel holds only a marker int.
 */
package com.garberen.android.ui.premoveinchecklist

import android.os.Parcel
import android.os.Parcelable

class EmptyState : SurveyViewState(Animation.NONE) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmptyState> {
        /**
         * A nonzero marker yields a new instance and a zero marker yields null.
         */
        override fun createFromParcel(parcel: Parcel): EmptyState? = if (parcel.readInt() != 0) EmptyState() else null

        override fun newArray(size: Int): Array<EmptyState?> {
            return arrayOfNulls(size)
        }
    }
}
