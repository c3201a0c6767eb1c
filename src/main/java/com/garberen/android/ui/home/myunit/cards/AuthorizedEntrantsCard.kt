/*
 * Builds the authorized-entrants card on the unit screen: it adds a card to the given layout, then
 * one row per entrant inside the card's row layout. Entrants who have not checked in get an
 * options action that opens a delete confirmation, and confirming sends an archive request for
 * that entrant. Only the request's success callback removes the row. The current user's residency
 * status is read twice from the application instance, once to pick the empty text and once to
 * decide whether an add button is shown.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.widget.LinearLayout
import android.widget.Toast
import com.garberen.android.Application
import com.garberen.android.model.Visitor
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.visitors.ArchiveVisitorsRequest
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

object AuthorizedEntrantsCard {

    /**
     * The archive request is built before the dialog appears, but fetch is called only inside the
     * confirm callback. removeRow runs only on success, so a failed request leaves the row in
     * place and shows a failure toast.
     */
    private fun showDeleteConfirmation(context: Context, entrant: Visitor, removeRow: () -> Unit) {
        val archiveVisitor = ArchiveVisitorsRequest(entrant.id, object : CachedApiRequest.CallbackListener {
            override fun onSuccess(jsonResult: JSONObject) {
                toast(context, R.string.message_my_unit_authorized_entrant_delete_success, Toast.LENGTH_SHORT)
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

        MyUnitCard.showDeleteConfirm(context, R.string.my_unit_card_dialog_delete_authorized_entrant) {
            archiveVisitor.fetch()
        }
    }

    fun renderAuthorizedEntrants(
        authorizedEntrants: List<Visitor>,
        rootLayout: LinearLayout,
        onAddClick: () -> Unit
    ) {
        val viewGroup = MyUnitCard.buildCard(rootLayout,
                R.string.my_unit_card_title_authorized_entrants,
                empty_text_id = when (Application.getInstance().currentUser.residencyStatus) {
                    "future" -> R.string.my_unit_card_empty_text_authorized_entrants_future_resident
                    else -> R.string.my_unit_card_empty_text_authorized_entrants
                },
                icon = R.drawable.card_background_authorized_entrants, onAddClick = onAddClick,
                showAddButton = Application.getInstance().currentUser.residencyStatus != "future",
                showEmptyState = authorizedEntrants.isEmpty())

        rootLayout.addView(viewGroup)
        for (authorizedEntrant in authorizedEntrants) {
            // Name and company are trimmed before formatting, so stray whitespace in either field
            // does not reach the row title.
            val title = viewGroup.context.getString(R.string.formatted_my_unit_authorized_entrant_name_company,
                    authorizedEntrant.name.trim(), authorizedEntrant.company.trim())

            // A null datetimeIn means the entrant was invited but has not checked in. The same
            // null check decides below whether the row offers the delete option.
            val checkedIn = when (authorizedEntrant.datetimeIn == null) {
                true -> viewGroup.context.getString(R.string.my_unit_invited)
                false -> viewGroup.context.getString(R.string.my_unit_checked_in)
            }
            val subtitle = viewGroup.context.getString(R.string.formatted_my_unit_authorized_entrant_entry_dates,
                    checkedIn, authorizedEntrant.entryDates)

            val row = MyUnitRowCard.buildRow(viewGroup.findViewById(R.id.myUnitCardRowLayout),
                    title, subtitle, R.drawable.ic_authorized_entrant_small,
                    showOptions = authorizedEntrant.datetimeIn == null, onOptionsClick = { removeRow ->
                showDeleteConfirmation(viewGroup.context, authorizedEntrant, removeRow)
            })

            viewGroup.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(row)
        }
    }
}
