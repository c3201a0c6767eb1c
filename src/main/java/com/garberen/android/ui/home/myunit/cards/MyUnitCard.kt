package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.ResourceIds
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
        if (card_title_id != null)
            card.findViewById<TextView>(ResourceIds.myUnitCardTitle).text = card.context.getString(card_title_id)
        else
            card.findViewById<TextView>(ResourceIds.myUnitCardTitle).text = card_title

        if (empty_text_id != null)
            card.findViewById<TextView>(ResourceIds.myUnitCardEmptyText).text = card.context.getString(empty_text_id)

        card.findViewById<ImageButton>(ResourceIds.myUnitCardAddButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onAddClick.invoke()
            }
        })

        card.findViewById<ImageButton>(ResourceIds.myUnitCardAddButton).setVisibility(showAddButton)

        if (nextIcon != null)
            card.findViewById<ImageButton>(ResourceIds.myUnitCardAddButton).setImageResource(nextIcon)

        card.findViewById<LinearLayout>(ResourceIds.myUnitCardRowLayout).setVisibility(!showEmptyState)
        card.findViewById<TextView>(ResourceIds.myUnitCardEmptyText).setVisibility(showEmptyState)
        card.findViewById<ImageView>(ResourceIds.myUnitCardBackgroundIcon).setVisibility(showEmptyState)

        // Fall back to the empty state once the last row is removed
        card.findViewById<LinearLayout>(ResourceIds.myUnitCardRowLayout)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                }

                override fun onChildViewRemoved(parent: View, child: View) {
                    if (card.findViewById<LinearLayout>(ResourceIds.myUnitCardRowLayout).childCount == 0) {
                        card.findViewById<LinearLayout>(ResourceIds.myUnitCardRowLayout)
                            .setVisibility(false)
                        card.findViewById<TextView>(ResourceIds.myUnitCardEmptyText)
                            .setVisibility(true)
                        card.findViewById<ImageView>(ResourceIds.myUnitCardBackgroundIcon)
                            .setVisibility(true)
                    }
                }
            })

        if (icon != null)
            card.findViewById<ImageView>(ResourceIds.myUnitCardBackgroundIcon).setImageResource(icon)

        return card
    }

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
