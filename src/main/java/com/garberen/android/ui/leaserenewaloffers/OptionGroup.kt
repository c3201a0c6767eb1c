/*
 * Makes clicks on a layout's option children act as a single choice. Each child added after
 * construction gets a click listener and is tracked, and a click unchecks every other option and
 * reports the current selection. Children already in the layout when the group is built are not
 * tracked.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.view.View
import android.view.ViewGroup

class OptionGroup<T>(optionsLayout: ViewGroup) where T : View, T : OptionGroup.Selectable {
    private val options = arrayListOf<T>()

    private var selectionListener: OnSelectionChangedListener<T>? = null

    val selectedOption: T?
        get() = options.firstOrNull { it.isChecked }

    init {
        optionsLayout.setOnHierarchyChangeListener(ChildChangeListener())
    }

    fun getSelectionListener(): OnSelectionChangedListener<T>? = selectionListener

    fun setSelectionListener(selectionListener: OnSelectionChangedListener<T>?) {
        this.selectionListener = selectionListener
    }

    fun interface OnSelectionChangedListener<U> {
        fun onSelectionChanged(selectedOption: U?)
    }

    interface Selectable {
        var isChecked: Boolean
    }

    private inner class OptionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (v != null) {
                // The clicked view has already toggled itself. So with A checked, clicking B
                // checks B, unchecks A and reports B, and clicking B again unchecks it and reports
                // null.
                options.filter { it != v }.forEach { it.isChecked = false }
                selectionListener?.onSelectionChanged(selectedOption)
            }
        }
    }

    private inner class ChildChangeListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            if (child != null) {
                child.setOnClickListener(OptionClickListener())
                options.add(child as T)
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (child != null) {
                options.remove(child)
            }
        }
    }
}
