package com.garberen.android.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import f.h.a.a.a.d.a

/**
 * Adapter that shows a single empty placeholder header and no footer items.
 */
abstract class PlaceholderAdapter<H : RecyclerView.ViewHolder> : a<PlaceholderAdapter.PlaceholderViewHolder, H>() {

    final override fun L(parent: ViewGroup, viewType: Int): PlaceholderViewHolder {
        return PlaceholderViewHolder(View(parent.context))
    }

    final override fun B(): Int {
        return 0
    }

    final override fun E(viewHolder: H, position: Int) {
    }

    final override fun G(viewHolder: PlaceholderViewHolder, position: Int) {
    }

    final override fun y(): Int {
        return 1
    }

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
