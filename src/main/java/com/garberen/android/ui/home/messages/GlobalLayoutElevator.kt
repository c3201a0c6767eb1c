/*
 * Waits for the first global layout pass in which the view has nonzero width and height. It then
 * unregisters itself, so later passes do nothing, and sets the view's elevation, cast to
 * AppBarLayout, to the activity's appBarElevation.
 */
package com.garberen.android.ui.home.messages

import android.view.View
import android.view.ViewTreeObserver
import com.google.android.material.appbar.AppBarLayout

class GlobalLayoutElevator(private val view: View, private val activity: MessagesActivity)
    : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (view as AppBarLayout).elevation = activity.appBarElevation
        }
    }
}
