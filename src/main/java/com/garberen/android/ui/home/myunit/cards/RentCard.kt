/*
 * Adds the rent card, which never shows its empty state and holds exactly one row without options.
 * The caller decides whether the add button appears and what it does.
 */
package com.garberen.android.ui.home.myunit.cards

import android.widget.LinearLayout
import com.garberen.android.model.RentCardData
import com.garberen.pennrosemanagementcontainer.R

object RentCard {

    fun buildRentCard(
            rentCardData: RentCardData,
            container: LinearLayout,
            showAddButton: Boolean,
            onAddClick: () -> Unit) {
        val rentCard = MyUnitCard.buildCard(container,
                R.string.my_unit_card_title_rent,
                onAddClick = onAddClick,
                showAddButton = showAddButton,
                showEmptyState = false)
        container.addView(rentCard)
        // The row title is the due-as-of text, or empty when null. The subtitle prefixes the value
        // with a dollar sign, e.g. 1200 becomes "$1200".
        val rentRowCard = MyUnitRowCard.buildRow(rentCard.findViewById(R.id.myUnitCardRowLayout), rentCardData.dueAsOf.orEmpty(),
                "$" + rentCardData.value,
                R.drawable.ic_pay,
                showOptions = false)
        rentCard.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(rentRowCard)
    }
}
