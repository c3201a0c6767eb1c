/*
 * Limits a date picker to today and earlier dates. Today's year, month and day are captured once
 * when the object is built, so the limit does not move forward while an instance lives. A new
 * instance made by the Parcel creator captures the current day again.
 */
package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import java.util.Calendar

class PastPresentSelectableDays : DateRangeLimiter {
    private val now = Calendar.getInstance()

    private val year = now.get(Calendar.YEAR)

    private val month = now.get(Calendar.MONTH)

    private val day = now.get(Calendar.DAY_OF_MONTH)

    override fun setToNearestDate(day: Calendar): Calendar {
        val year = day.get(Calendar.YEAR)
        val month = day.get(Calendar.MONTH)
        val date = day.get(Calendar.DAY_OF_MONTH)
        // A day after the captured today is replaced by a copy of now, so changes the caller makes
        // do not alter now itself.
        return if (isOutOfRange(year, month, date)) {
            now.clone() as Calendar
        } else {
            day
        }
    }

    override fun getEndDate(): Calendar {
        return now
    }

    override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
        return when {
            // Compares year, then zero-based month, then day, and returns true only for a date
            // strictly after today. For example, today's month with a later day reaches day >
            // this.day, which is true.
            year >= this.year ->
                when {
                    year > this.year -> true
                    month >= this.month ->
                        when {
                            month > this.month -> true
                            day >= this.day -> day > this.day
                            else -> false
                        }
                    else -> false
                }
            else -> false
        }
    }

    override fun getStartDate(): Calendar {
        val calendar = Calendar.getInstance()
        // Sets the start one thousand years back, so past dates are in practice unbounded.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1_000)
        return calendar
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes a single marker and no fields, because the limit is rebuilt from the clock when
        // the object is restored.
        parcel.writeInt(1)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<PastPresentSelectableDays> {
            override fun createFromParcel(parcel: Parcel): PastPresentSelectableDays? {
                return if (parcel.readInt() != 0) PastPresentSelectableDays() else null
            }

            override fun newArray(size: Int) = arrayOfNulls<PastPresentSelectableDays?>(size)
        }
    }
}
