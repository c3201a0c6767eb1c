/*
 * Limits a date picker to an inclusive range from minDate to maxDate, converting between the
 * picker's Calendar values and LocalDate to answer its range queries. The two bounds also travel
 * through a Parcel, written and read back in min-then-max order.
 */
package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.util.toCalendar
import com.garberen.android.util.toLocalDate
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import org.threeten.bp.LocalDate
import java.util.Calendar

class DateRangeSelectableDays(private val minDate: LocalDate, private val maxDate: LocalDate) :
        DateRangeLimiter {

    /**
     * Moves a day outside the range to the nearest bound. A day inside the range is returned
     * unchanged.
     */
    override fun setToNearestDate(day: Calendar): Calendar {
        return when {
            day.toLocalDate() > maxDate -> maxDate.toCalendar()
            day.toLocalDate() < minDate -> minDate.toCalendar()
            else -> day
        }
    }

    override fun getEndDate(): Calendar {
        return maxDate.toCalendar()
    }

    override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
        // The picker passes a zero-based month, as Calendar does, so 1 is added for LocalDate:
        // month 0 becomes January. Both bounds count as in range.
        val date = LocalDate.of(year, month + 1, day)
        return date > maxDate || date < minDate
    }

    override fun getStartDate(): Calendar {
        return minDate.toCalendar()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(minDate)
        parcel.writeSerializable(maxDate)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DateRangeSelectableDays> {
            override fun createFromParcel(parcel: Parcel): DateRangeSelectableDays {
                // Arguments are read left to right, so the first value read becomes minDate,
                // matching the order writeToParcel used.
                return DateRangeSelectableDays(parcel.readSerializable() as LocalDate,
                        parcel.readSerializable() as LocalDate)
            }

            override fun newArray(size: Int) = arrayOfNulls<DateRangeSelectableDays?>(size)
        }
    }
}
