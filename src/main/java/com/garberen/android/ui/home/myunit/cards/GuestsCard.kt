/*
 * Renders the guests card, following the same pattern as the authorized-entrants card: a card with
 * status-dependent empty text and add button, then one row per guest. Guests without an arrival
 * time are shown as invited and get a delete option. Confirming it archives the guest through the
 * visitor archive request, and the row is removed only in the success callback. Guests who have
 * arrived show a formatted check-in subtitle and no options.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.widget.LinearLayout
import android.widget.Toast
import com.garberen.android.Application
import com.garberen.android.model.Guest
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.visitors.ArchiveVisitorsRequest
import com.garberen.android.util.AppUtils
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

object GuestsCard {

    private fun showDeleteGuestConfirmation(context: Context, guest: Guest, removeRow: () -> Unit) {
        // The request is created with the guest id before the dialog appears, and fetch is called
        // only inside the confirmation callback.
        val archiveVisitor = ArchiveVisitorsRequest(guest.id, object : CachedApiRequest.CallbackListener {
            override fun onSuccess(jsonResult: JSONObject) {
                toast(context, R.string.message_my_unit_visitor_delete_success, Toast.LENGTH_SHORT)
                removeRow()
            }

            override fun onFailure(
                    errorCode: Int?,
                    errorMessage: String?,
                    failedRequest: CachedApiRequest,
                    errorResult: JSONObject?
            ) {
                toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT)
            }
        })

        MyUnitCard.showDeleteConfirm(context, R.string.my_unit_card_dialog_delete_guest) {
            archiveVisitor.fetch()
        }
    }

    fun renderGuests(
        visitors: List<Guest>,
        rootLayout: LinearLayout,
        onAddClick: () -> Unit
    ) {
        val viewGroup = MyUnitCard.buildCard(rootLayout,
                R.string.my_unit_card_title_guests,
                empty_text_id = when (Application.getInstance().currentUser.residencyStatus) {
                    "future" -> R.string.my_unit_card_empty_text_guests_future_resident
                    else -> R.string.my_unit_card_empty_text_guests
                },
                icon = R.drawable.card_background_guests, onAddClick = onAddClick,
                showAddButton = Application.getInstance().currentUser.residencyStatus != "future",
                showEmptyState = visitors.isEmpty())

        rootLayout.addView(viewGroup)
        for (visitor in visitors) {
            // For example, a guest with an arrival time gets the formatted check-in text and,
            // below, no options. A guest with a null arrival time reads as invited and can be
            // deleted.
            val subtitle = when (visitor.arrivalTime != null) {
                true -> AppUtils.formatCheckedIn(visitor.arrivalTime)
                false -> viewGroup.context.getString(R.string.my_unit_invited)
            }

            val row = MyUnitRowCard.buildRow(viewGroup.findViewById(R.id.myUnitCardRowLayout),
                    visitor.name, subtitle, R.drawable.ic_guests_small,
                    showOptions = visitor.arrivalTime == null, onOptionsClick = { removeRow ->
                showDeleteGuestConfirmation(viewGroup.context, visitor, removeRow)
            })

            viewGroup.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(row)
        }
    }
}
