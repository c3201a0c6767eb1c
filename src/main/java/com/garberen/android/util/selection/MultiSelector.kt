package com.garberen.android.util.selection

/** A list row that can be selected: the [MultiSelector] shows its selection and locks its swipe. */
interface Selectable<T> {
    /**
     * A row with a null id can never be selected.
     */
    fun getId(): T?

    fun setSelectedVisible(visible: Boolean)

    fun setSwipeLocked(locked: Boolean)
}

/** The selection of a list's rows by id, while the list is in its selecting mode; [onSelectionChanged] hears whether any is selected. */
class MultiSelector<T>(private val onSelectionChanged: (Boolean) -> Unit = {}) {
    private var selectable = false
    private val selected = mutableSetOf<T>()
    private val holders = mutableListOf<Selectable<T>>()

    fun isSelectable() = selectable

    /** Enters or leaves the selecting mode; leaving it clears the selection. */
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        if (!selectable) selected.clear()
        // Every bound holder is refreshed, so swipe locks and selection marks follow the mode.
        holders.forEach { refresh(it) }
        onSelectionChanged(selected.isNotEmpty())
    }

    fun isSelected(id: T?) = id != null && id in selected

    fun setSelected(id: T?, isSelected: Boolean) {
        if (id == null) return
        // Holders are not refreshed here, so the row itself must show the change. The selecting
        // mode is not checked.
        if (isSelected) selected.add(id) else selected.remove(id)
        onSelectionChanged(selected.isNotEmpty())
    }

    fun bindHolder(holder: Selectable<T>) {
        // A holder is kept only once, however often it is rebound. Holders stay referenced for the
        // selector's lifetime.
        if (holder !in holders) holders.add(holder)
        refresh(holder)
    }

    private fun refresh(holder: Selectable<T>) {
        holder.setSwipeLocked(selectable)
        holder.setSelectedVisible(isSelected(holder.getId()))
    }
}
