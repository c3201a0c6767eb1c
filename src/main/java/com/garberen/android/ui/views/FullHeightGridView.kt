/*
 * A grid view that sizes itself to the full height of all its rows rather than scrolling
 * internally. onMeasure measures with the largest limit and stores the result as the layout
 * height, and onDraw recomputes the height whenever the item count changes.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.GridView

class FullHeightGridView(context: Context, attrs: AttributeSet?, defStyle: Int) : GridView(context, attrs, defStyle) {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    private var lastItemCount = 0

    override fun onDraw(canvas: Canvas) {
        if (count != lastItemCount) {

            // Size the grid to the height of its rows
            lastItemCount = count

            val params: ViewGroup.LayoutParams = layoutParams
            // Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, each taken to be as tall
            // as the first child.
            val rows = (count + numColumns - 1) / numColumns
            val height = if (lastItemCount > 0) {
                rows * getChildAt(0).height
            } else {
                0
            }

            params.height = height
            layoutParams = params
        }

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with the largest encodable size lets the grid measure every row.
        val expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST)

        super.onMeasure(widthMeasureSpec, expandSpec)

        val params = layoutParams
        params.height = measuredHeight
        layoutParams = params
    }
}
