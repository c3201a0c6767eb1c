/*
 * Wraps the pets adapter and adds exactly one footer row holding an add button. The wrapping
 * happens in init, so the footer is set up as soon as the adapter is built. The footer's click
 * calls the onAddClick lambda that the constructor received.
 */
package com.garberen.android.ui.pets.list

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.PlaceholderAdapter
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class PetsListFooterAdapter(
    petsAdapter: PetsAdapter,
    private val onAddClick: () -> Unit
) : PlaceholderAdapter<FooterViewHolder>() {

    init {
        // Attaches the pets adapter as the wrapped content before this adapter is given to any
        // RecyclerView.
        setAdapter(petsAdapter)
    }

    /**
     * Always one footer, even when the pets list is empty.
     */
    override fun getFooterItemCount() = 1

    override fun onCreateFooterItemViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val view = parent.inflate(R.layout.pets_list_footer_view)
        val holder = FooterViewHolder(
            view
        )

        val addButton = view.findViewById<Button>(R.id.petsListFooterButton)
        // The listener is attached once, when the footer holder is created, not on each bind.
        addButton.setOnClickListener(FooterClickListener(this))

        return holder
    }

    private class FooterClickListener(
        private val footerAdapter: PetsListFooterAdapter
    ) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            // The listener keeps the adapter and reads onAddClick only when the click happens.
            footerAdapter.onAddClick()
        }
    }

}
