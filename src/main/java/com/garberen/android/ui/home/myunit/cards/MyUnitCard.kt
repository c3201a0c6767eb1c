/*
 * Provides the shared card shell used by the unit screen, plus a delete confirmation dialog.
 * buildCard inflates the card, sets its title, empty text, icons and add button, and returns it
 * without adding it to the layout. The card shows either its row container or an empty state,
 * chosen by showEmptyState, and a hierarchy listener switches to the empty state once the
 * container loses its last child. Rows built by MyUnitRowCard can remove themselves, which is what
 * triggers that switch.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.util.inflate
import com.garberen.android.util.setVisibility
import com.garberen.pennrosemanagementcontainer.R

object MyUnitCard {

    fun buildCard(
        linearLayout: LinearLayout,
        card_title_id: Int? = null,
        card_title: String? = null,
        empty_text_id: Int? = null,
        icon: Int? = null,
        onAddClick: () -> Unit = {},
        showAddButton: Boolean = true,
        showEmptyState: Boolean,
        nextIcon: Int? = null
    ): View {
        val card = linearLayout.inflate(R.layout.my_unit_card)
        // A title resource id wins over the title string; if both are null the title text is set
        // to null.
        if (card_title_id != null)
            card.findViewById<TextView>(R.id.myUnitCardTitle).text = card.context.getString(card_title_id)
        else
            card.findViewById<TextView>(R.id.myUnitCardTitle).text = card_title

        // Without an empty_text_id the empty text keeps whatever the layout defines.
        if (empty_text_id != null)
            card.findViewById<TextView>(R.id.myUnitCardEmptyText).text = card.context.getString(empty_text_id)

        // The click listener is attached even when showAddButton is false, in which case the
        // button is just hidden.
        card.findViewById<ImageButton>(R.id.myUnitCardAddButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onAddClick.invoke()
            }
        })

        card.findViewById<ImageButton>(R.id.myUnitCardAddButton).setVisibility(showAddButton)

        // nextIcon swaps the add button's image, letting the same button act as a forward arrow.
        if (nextIcon != null)
            card.findViewById<ImageButton>(R.id.myUnitCardAddButton).setImageResource(nextIcon)

        // The row container and the empty text plus background icon are shown as opposite sets.
        card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).setVisibility(!showEmptyState)
        card.findViewById<TextView>(R.id.myUnitCardEmptyText).setVisibility(showEmptyState)
        card.findViewById<ImageView>(R.id.myUnitCardBackgroundIcon).setVisibility(showEmptyState)

        // Fall back to the empty state once the last row is removed
        card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                // Adding rows does nothing here, so a card built with showEmptyState true keeps
                // showing the empty state even after rows are added.
                override fun onChildViewAdded(parent: View?, child: View?) {
                }

                override fun onChildViewRemoved(parent: View, child: View) {
                    if (card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).childCount == 0) {
                        card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout)
                            .setVisibility(false)
                        card.findViewById<TextView>(R.id.myUnitCardEmptyText)
                            .setVisibility(true)
                        card.findViewById<ImageView>(R.id.myUnitCardBackgroundIcon)
                            .setVisibility(true)
                    }
                }
            })

        if (icon != null)
            card.findViewById<ImageView>(R.id.myUnitCardBackgroundIcon).setImageResource(icon)

        return card
    }

    /**
     * Shows a dialog with the given message resource; only the delete button runs onDelete, while
     * cancel just closes it.
     */
    fun showDeleteConfirm(context: Context, message: Int, onDelete: () -> Unit) {
        val dialogBuilder = MaterialDialog(context)
        dialogBuilder.message(message)
        dialogBuilder.positiveButton(R.string.delete) {
            onDelete()
        }
        dialogBuilder.negativeButton(R.string.cancel)
        dialogBuilder.show()
    }
}
