package com.garberen.android.analytics

import standin.AnalyticsService

/** The app's named analytics events. */
object EventTracker {
    @JvmStatic
    fun trackSessionRestored() = AnalyticsService.track("Session Restored")
}
