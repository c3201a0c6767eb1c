/*
 * Names the two modes a date picker can be set to.
 */
package com.garberen.android.ui.views

enum class DatePickerMode {
    NONE, PAST_PRESENT
}
