/*
 * Base click listener that passes a click on to onDebouncedClick only when more than
 * minIntervalMillis has passed since the previous click on the same view.
 */
package com.garberen.android.util

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap
import kotlin.math.abs

abstract class DebouncedClickListener(private val minIntervalMillis: Long) : View.OnClickListener {
    // WeakHashMap to allow views to be garbage-collected if they're not referenced anymore
    private val lastClickTimes = WeakHashMap<View, Long>()

    final override fun onClick(clickedView: View) {
        val lastClickTime = lastClickTimes[clickedView]
        val currentTime = SystemClock.uptimeMillis()

        // The time is recorded even for dropped clicks. With a 500 ms interval, clicks at 0, 300
        // and 700 fire only the first.
        lastClickTimes[clickedView] = currentTime

        if (lastClickTime == null || abs(currentTime - lastClickTime) > minIntervalMillis) {
            onDebouncedClick(clickedView)
        }
    }

    abstract fun onDebouncedClick(view: View)
}
