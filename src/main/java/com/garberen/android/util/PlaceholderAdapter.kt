/*
 * Wraps an item adapter to put one blank placeholder row at the top and no footer rows. The header
 * holder is a plain View built from the parent's context. Binding it does nothing, so the row
 * carries no data.
 */
package com.garberen.android.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter

/**
 * Adapter that shows a single empty placeholder header and no footer items.
 */
abstract class PlaceholderAdapter<H : RecyclerView.ViewHolder> : AbstractHeaderFooterWrapperAdapter<PlaceholderAdapter.PlaceholderViewHolder, H>() {

    final override fun onCreateHeaderItemViewHolder(parent: ViewGroup, viewType: Int): PlaceholderViewHolder {
        return PlaceholderViewHolder(View(parent.context))
    }

    override fun getFooterItemCount(): Int {
        return 0
    }

    final override fun onBindFooterItemViewHolder(viewHolder: H, position: Int) {
    }

    final override fun onBindHeaderItemViewHolder(viewHolder: PlaceholderViewHolder, position: Int) {
    }

    /**
     * Final, like header creation and binding, so subclasses cannot remove the single placeholder
     * row.
     */
    final override fun getHeaderItemCount(): Int {
        return 1
    }

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
