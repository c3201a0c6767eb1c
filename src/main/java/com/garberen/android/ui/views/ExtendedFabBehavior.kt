/*
 * A coordinator behavior that slides an extended FAB up to stay clear of a snackbar and puts it
 * back once the snackbar is removed.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar

class ExtendedFabBehavior(context: Context, attrs: AttributeSet): CoordinatorLayout.Behavior<ExtendedFloatingActionButton>(context, attrs) {
    override fun layoutDependsOn(parent: CoordinatorLayout, child: ExtendedFloatingActionButton, dependency: View): Boolean {
        return (dependency is Snackbar.SnackbarLayout)
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: ExtendedFloatingActionButton, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)

        child.translationY = 0f
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: ExtendedFloatingActionButton, dependency: View): Boolean {
        // A snackbar of height 120 that is fully shown (translationY 0) lifts the FAB by 120;
        // while it slides in from translationY 120 the result is 0, and minOf stops any downward
        // shift.
        child.translationY = minOf(0f, dependency.translationY - dependency.height)
        return true
    }
}
