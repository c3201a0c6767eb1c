package com.garberen.android.ui.views

/** Which days a DatePickerView lets the user pick: any, or none after today. */
enum class DatePickerMode {
    NONE, PAST_PRESENT
}
