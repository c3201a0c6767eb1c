package com.garberen.android.ui.views

enum class DateRestriction {
    NONE, PAST_PRESENT
}
