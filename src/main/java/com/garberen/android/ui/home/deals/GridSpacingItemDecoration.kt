package com.garberen.android.ui.home.deals

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager doesn't include spacing between items, so we use
 * this item decoration with the LayoutManager to add item spacing
 * to the Market grid.
 */
class GridSpacingItemDecoration(private val spanCount: Int,
                                private val spacing: Int): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The header at adapter position 0 becomes -1 here, so deals count from 0 in the grid.
        val position = parent.getChildAdapterPosition(view) - 1 // Remove one for the "categories" header

        // No offsets for the category chip buttons at the top.
        if (position == -1) return

        val column = position % spanCount
        // With 2 spans and 16px, column 0 gets left 16 and right 8, and column 1 gets left 8 and
        // right 16. That gives 16px at both edges and 16px between columns.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // No top offset is set, so rows are separated only by the bottom spacing.
        outRect.bottom = spacing
    }
}
