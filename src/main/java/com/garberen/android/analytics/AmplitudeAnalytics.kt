/*
 * Sends the app's screen views and content events to AnalyticsService, attaching ids as property
 * maps, and sets or clears the user identity.
 */
package com.garberen.android.analytics

import android.app.Application
import standin.AnalyticsService

/** The app's Amplitude reporting. */
object AmplitudeAnalytics {
    @JvmStatic
    fun init(application: Application) {
        // Startup begins with no identified user.
        AnalyticsService.identify(null)
    }

    /**
     * The event name carries the screen; for example, screen "Home" is tracked as "Viewed Home".
     */
    @JvmStatic
    fun trackScreenView(screenName: String) = AnalyticsService.track("Viewed $screenName")

    @JvmStatic
    fun trackContentTileOpened(tileId: String, title: String) =
        AnalyticsService.track("Content Tile Opened", mapOf("tile_id" to tileId, "title" to title))

    @JvmStatic
    fun trackReplyToBulletinPost(postId: String) =
        AnalyticsService.track("Replied To Bulletin Post", mapOf("post_id" to postId))

    @JvmStatic
    fun identifyUser(userId: String?, accountId: String?) {
        // account_id is sent even when it is null.
        AnalyticsService.identify(userId, mapOf("account_id" to accountId))
    }
}
