/*
 * Renders the event RSVP card with one row per RSVP and no add button. Each row's options action
 * opens a MaterialDialog titled with the event name. Picking the first list item sends a Retrofit
 * destroyRsvp call for that event. The row is removed only when the call returns a successful HTTP
 * response; a network error or a non-2xx status shows a failure toast and keeps the row.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.widget.LinearLayout
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.garberen.android.model.Rsvp
import com.garberen.android.network.SuccessResponse
import com.garberen.android.network.events.EventCalendarApi
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object EventRsvpsCard {

    private fun showDeleteRsvpConfirmation(context: Context, rsvp: Rsvp, onConfirm: () -> Unit) {
        val dialogBuilder = MaterialDialog(context)
        dialogBuilder.title(text = rsvp.eventName)
        // Only index 0 of the options array starts a deletion; choosing any other index does
        // nothing here.
        dialogBuilder.listItems(R.array.my_unit_event_rsvped_options) { _, index, _ ->
            if (index == 0) {
                val rsvpService by lazy { EventCalendarApi.api() }

                // The RSVP is identified to the server by its event id converted to a string, not
                // by an id of the RSVP itself.
                rsvpService.destroyRsvp(rsvp.eventId.toString()).enqueue(object : Callback<SuccessResponse> {
                    override fun onFailure(call: Call<SuccessResponse>?, t: Throwable) {
                        toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT)
                    }

                    // isSuccessful is true only for 2xx statuses, so onConfirm, which removes the
                    // row, runs only after the server accepted the deletion.
                    override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>) {
                        if (response.isSuccessful) {
                            toast(context, R.string.message_my_unit_event_rsvped_delete_success, Toast.LENGTH_SHORT)
                            onConfirm()
                        } else {
                            toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT)
                        }
                    }
                })
            }
        }
        dialogBuilder.show()
    }

    fun renderEventRsvps(rsvped: List<Rsvp>, rootLayout: LinearLayout) {
        val viewGroup = MyUnitCard.buildCard(rootLayout,
                R.string.my_unit_card_title_event_rsvped,
                empty_text_id = R.string.my_unit_card_empty_text_events_rsvped,
                icon = R.drawable.card_background_reservations,
                showAddButton = false, showEmptyState = rsvped.isEmpty())

        rootLayout.addView(viewGroup)
        for (rsvp in rsvped) {
            // eventName and timeDisplay may be null; orEmpty turns a null into an empty title or
            // subtitle, so the row is still built.
            val row = MyUnitRowCard.buildRow(viewGroup.findViewById(R.id.myUnitCardRowLayout),
                    rsvp.eventName.orEmpty(), rsvp.timeDisplay.orEmpty(), R.drawable.ic_reservations_small,
                onOptionsClick = { removeRow ->
                    showDeleteRsvpConfirmation(viewGroup.context, rsvp, removeRow)
                })
            viewGroup.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(row)
        }
    }
}
