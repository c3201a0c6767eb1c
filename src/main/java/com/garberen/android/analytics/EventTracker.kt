package com.garberen.android.analytics

import com.garberen.android.model.BuildingTile
import standin.AnalyticsService

/** The app's named analytics events. */
object EventTracker {
    @JvmStatic
    fun trackSessionRestored() = AnalyticsService.track("Session Restored")

    @JvmStatic
    fun trackTileOpened(tile: BuildingTile) =
        AnalyticsService.track("Tile Opened", mapOf("tile_type" to tile.tileType, "title" to tile.title))
}
