/*
 * A spinner over one pick list whose entry 0 is a "choose" label, so adapter positions run one
 * ahead of pickListItems.
 */
package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import com.garberen.android.model.PickList
import com.garberen.android.model.PickListItem
import com.garberen.pennrosemanagementcontainer.R

/** A pick list's items, after a first "choose" entry that selects none. */
class PickListItemSpinner(context: Context, pickList: PickList) : AppCompatSpinner(context) {
    val pickListId: String = pickList.id
    val pickListParentId: String = pickList.parentPickListId
    val childPickListIds: List<String> = pickList.childPickListIds

    var pickListItems: List<PickListItem> = emptyList()
        set(value) {
            field = value
            // Each assignment builds a new adapter; for example, items [A, B] show as [choose, A,
            // B].
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                listOf(context.getString(R.string.pick_list_choose)) + value.map { it.name })
        }

    init {
        // Runs the setter so the adapter exists from construction.
        pickListItems = pickList.items
    }

    fun isItemSelectable(position: Int) = position > 0

    /**
     * Position 2 maps to index 1, which is B in the example above. Call this only where
     * isItemSelectable holds.
     */
    fun getItemAt(position: Int): PickListItem = pickListItems[position - 1]

    fun clearItems() {
        // Leaves only the choose entry.
        pickListItems = emptyList()
    }

    /** The selected item's id, or "" when none is. */
    val selectedPickListItemId: String
        get() = if (isItemSelectable(selectedItemPosition)) getItemAt(selectedItemPosition).id else ""
}
