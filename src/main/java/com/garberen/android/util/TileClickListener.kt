/*
 * Handles a tap on a building tile by recording it with both analytics trackers and then starting
 * the Intent from createTileIntent. Nothing more happens when that returns null.
 */
package com.garberen.android.util

import android.content.Context
import android.view.View
import com.garberen.android.analytics.AmplitudeAnalytics
import com.garberen.android.analytics.EventTracker
import com.garberen.android.model.BuildingTile

class TileClickListener(private val context: Context, private val buildingTile: BuildingTile) : View.OnClickListener {
    override fun onClick(view: View) {
        AmplitudeAnalytics.trackContentTileOpened(buildingTile.id, buildingTile.title)
        EventTracker.trackTileOpened(buildingTile)
        createTileIntent(context, buildingTile)?.let { context.startActivity(it) }
    }
}
