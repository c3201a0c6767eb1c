/*
 * Binds a fixed list of TileItems to title rows and opens TileItemActivity for the tapped item,
 * passing the type "html" with the item's content and title.
 */
package com.garberen.android.ui.home.myunit.buildingtiles

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.TileItem
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

/** The items of a list tile, each opening its HTML page. */
class TileListAdapter(
    private val context: Context,
    private val items: List<TileItem>
) : RecyclerView.Adapter<TileListAdapter.TileItemViewHolder>() {

    /**
     * Holds no view references, so the title view is looked up on every bind.
     */
    class TileItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TileItemViewHolder(parent.inflate(R.layout.row_tile_item))

    override fun onBindViewHolder(holder: TileItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tileItemTitle).text = item.title
        holder.itemView.setOnClickListener {
            // A null content or title becomes an empty string. The context must be able to start
            // an activity without a new-task flag, such as an Activity.
            context.startActivity(TileItemActivity.newIntent(context, "html", item.content.orEmpty(), item.title.orEmpty()))
        }
    }
}
