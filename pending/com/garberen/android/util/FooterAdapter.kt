package com.garberen.android.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import f.h.a.a.a.d.a

/**
 * Adapter that shows a single empty footer view and no header items.
 */
abstract class FooterAdapter<H : RecyclerView.ViewHolder> : a<H, FooterAdapter.ItemViewHolder>() {

    final override fun J(parent: ViewGroup, viewType: Int) = ItemViewHolder(View(parent.context))

    override fun B() = 1

    override fun G(viewHolder: H, position: Int) {
    }

    final override fun E(viewHolder: ItemViewHolder, position: Int) = Unit

    final override fun y() = 0

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
