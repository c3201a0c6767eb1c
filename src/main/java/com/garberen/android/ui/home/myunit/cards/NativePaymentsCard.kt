/*
 * Appends a payments card built on MyUnitCard that always shows its empty state, with the add
 * button showing a next arrow and calling onAddClick.
 */
package com.garberen.android.ui.home.myunit.cards

import android.widget.LinearLayout
import com.garberen.pennrosemanagementcontainer.R

object NativePaymentsCard {
    fun addNativePaymentsCard(linearLayout: LinearLayout, onAddClick: () -> Unit) {


        // The card holds no rows, so the empty text and the payment background icon are all it
        // ever displays.
        linearLayout.addView(
                MyUnitCard.buildCard(
                        linearLayout = linearLayout,
                        card_title_id = R.string.my_unit_card_title_native_payments,
                        empty_text_id = R.string.my_unit_card_text_native_payments,
                        icon = R.drawable.card_background_payment,
                        onAddClick = onAddClick,
                        showAddButton = true,
                        showEmptyState = true,
                        nextIcon = R.drawable.ic_next_button
                )
        )
    }
}
