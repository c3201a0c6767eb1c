/*
 * Records named user actions with AnalyticsService. Each event carries only the one or two
 * identifying fields taken from its argument or model object.
 */
package com.garberen.android.analytics

import com.garberen.android.model.BuildingTile
import com.garberen.android.model.Deal
import com.garberen.android.model.Event
import standin.AnalyticsService

/** The app's named analytics events. */
object EventTracker {
    @JvmStatic
    fun trackSessionRestored() = AnalyticsService.track("Session Restored")

    @JvmStatic
    fun trackTileOpened(tile: BuildingTile) =
        AnalyticsService.track("Tile Opened", mapOf("tile_type" to tile.tileType, "title" to tile.title))

    /**
     * Takes the id directly, unlike the deal and calendar events, which read it from the model.
     */
    @JvmStatic
    fun trackEventViewed(eventId: String) = AnalyticsService.track("Event Viewed", mapOf("event_id" to eventId))

    @JvmStatic
    fun trackDealViewed(deal: Deal) = AnalyticsService.track("Deal Viewed", mapOf("deal_id" to deal.id))

    @JvmStatic
    fun trackWebDealRedeemed(deal: Deal) = AnalyticsService.track("Web Deal Redeemed", mapOf("deal_id" to deal.id))

    @JvmStatic
    fun trackAddedToCalendar(event: Event) = AnalyticsService.track("Event Added To Calendar", mapOf("event_id" to event.id))
}
