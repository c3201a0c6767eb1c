/*
 * Binds a building tile card's title and subtitle; a click converts the tile with toBuildingTile
 * and starts whatever intent createTileIntent builds for it.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.feed.BuildingTileMessagable
import com.garberen.android.util.createTileIntent
import kotlinx.android.synthetic.main.messagable_building_tile_card_layout.view.*

class BuildingTileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(tile: BuildingTileMessagable) {
        itemView.buildingTileMessagableTitle.text = tile.title
        itemView.buildingTileMessagableSubtitle.text = tile.subtitle
        itemView.setOnClickListener {
            // When createTileIntent returns null, the click does nothing.
            createTileIntent(itemView.context, tile.toBuildingTile())?.let { itemView.context.startActivity(it) }
        }
    }
}
