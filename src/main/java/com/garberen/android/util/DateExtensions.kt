package com.garberen.android.util

import org.threeten.bp.LocalDate
import java.util.Calendar

/** The start of this day, in the device's time zone. */
fun LocalDate.toCalendar(): Calendar = Calendar.getInstance().apply {
    // clear() drops the current time, leaving midnight. Calendar months start at 0, so May is 4.
    clear()
    set(year, monthValue - 1, dayOfMonth)
}

/**
 * Converts the month back to 1-based: Calendar's 4 is May.
 */
fun Calendar.toLocalDate(): LocalDate =
    LocalDate.of(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))

infix fun Calendar.sameDayAs(other: Calendar): Boolean =
    get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

/** Each day from this one up to the day before [end]. */
infix fun Calendar.exclusiveRangeTo(end: Calendar): List<Calendar> {
    val days = mutableListOf<Calendar>()
    val day = clone() as Calendar
    // Stops at end's day even when end is later in that day: 1 Mar 09:00 to 3 Mar 08:00 gives 1
    // and 2 Mar.
    while (day.before(end) && !(day sameDayAs end)) {
        // Adds a copy, because day keeps moving.
        days.add(day.clone() as Calendar)
        day.add(Calendar.DATE, 1)
    }
    return days
}

/** Each day from this one through [end]'s day. */
infix fun Calendar.inclusiveRangeTo(end: Calendar): List<Calendar> = (this exclusiveRangeTo end) + end
