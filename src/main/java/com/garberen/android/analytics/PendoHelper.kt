/*
 * Ties the analytics visitor identity to a user and a building, passing both as given even when
 * null, and clears it by identifying no one.
 */
package com.garberen.android.analytics

import android.app.Application
import android.content.Context
import standin.AnalyticsService

/** The app's Pendo visitor identity. */
object PendoHelper {
    @JvmStatic
    fun initPendo(application: Application) = Unit

    @JvmStatic
    fun identifyVisitor(context: Context, userId: String?, buildingId: String?) {
        AnalyticsService.identify(userId, mapOf("building_id" to buildingId))
    }

    @JvmStatic
    fun clearVisitor() = AnalyticsService.identify(null)
}
