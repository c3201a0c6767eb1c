/*
 * Wraps an item adapter to add one footer row and no header rows. Subclasses supply the header
 * holder type and the wrapped items. The footer is a blank View that binding leaves untouched.
 */
package com.garberen.android.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter

/**
 * Adapter that shows a single empty footer view and no header items.
 */
abstract class FooterAdapter<H : RecyclerView.ViewHolder> : AbstractHeaderFooterWrapperAdapter<H, FooterAdapter.ItemViewHolder>() {

    final override fun onCreateFooterItemViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(View(parent.context))

    /**
     * A count of one is always reported, so every list ends with the blank footer row.
     */
    override fun getFooterItemCount() = 1

    override fun onBindHeaderItemViewHolder(viewHolder: H, position: Int) {
    }

    final override fun onBindFooterItemViewHolder(viewHolder: ItemViewHolder, position: Int) = Unit

    override fun getHeaderItemCount() = 0

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
