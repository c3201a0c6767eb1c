/*
 * Saves and restores a date picker's selected date across view state saving, written as three ints
 * after the parent state. writeToParcel writes year, month and day, and the Parcel constructor
 * must read them back in that same order. A null date is written as -1 in all three slots.
 */
package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import org.threeten.bp.LocalDate

class DatePickerSavedState : View.BaseSavedState {
    var selectedDate: LocalDate? = null

    companion object {
        @JvmField val CREATOR = Creator()
    }

    constructor(superState: Parcelable?) : super(superState)

    /**
     * Restores the date only when all three values are set. If any slot holds -1, the date stays
     * null.
     */
    constructor(source: Parcel) : super(source) {
        val year = source.readInt()
        val month = source.readInt()
        val day = source.readInt()
        if (year != -1 && month != -1 && day != -1) {
            selectedDate = LocalDate.of(year, month, day)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(selectedDate?.year ?: -1)
        out.writeInt(selectedDate?.monthValue ?: -1)
        out.writeInt(selectedDate?.dayOfMonth ?: -1)
    }

    class Creator : Parcelable.Creator<DatePickerSavedState> {
        override fun createFromParcel(parcel: Parcel) = DatePickerSavedState(parcel)

        override fun newArray(size: Int): Array<DatePickerSavedState?> = arrayOfNulls(size)
    }
}
