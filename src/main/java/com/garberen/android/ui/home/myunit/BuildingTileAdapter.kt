/*
 * Shows BuildingTile entries in a RecyclerView, with one inflated row_building_tile view per tile.
 * setItems replaces the whole list and triggers a full rebind. onBindViewHolder then fills the
 * title, subtitle and image from the tile at that position, and sets a click listener built from
 * the row's context and that tile.
 */
package com.garberen.android.ui.home.myunit

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.BuildingTile
import com.garberen.android.util.TileClickListener
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.row_building_tile.view.*

class BuildingTileAdapter : RecyclerView.Adapter<BuildingTileAdapter.BuildingTileViewHolder>() {

    class BuildingTileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var items: List<BuildingTile> = listOf()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BuildingTileViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            setOnClickListener(TileClickListener(this.context, item))
            buildingTileTitle.text = item.title
            buildingTileSubtitle.text = item.subtitle
            buildingTileImage.loadImageUrl(item.imageUrl)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuildingTileViewHolder {
        return BuildingTileViewHolder(parent.inflate(R.layout.row_building_tile))
    }

    // Stores the caller's list as given and redraws every row, with no diffing between old and new
    // items.
    fun setItems(items: List<BuildingTile>) {
        this.items = items
        notifyDataSetChanged()
    }
}
