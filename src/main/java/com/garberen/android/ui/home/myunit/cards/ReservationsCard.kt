/*
 * Adds the reservations card, listing the user's reservations first and then their checked-out
 * rentable items. Reservation rows get an options menu offering add-to-calendar or cancellation.
 * Cancelling sends a delete request and, only on success, runs the removal callback the row handed
 * to its options handler. Rentable rows are display only.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.garberen.android.model.RentableItem
import com.garberen.android.model.Reservation
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.api.DeleteReservationRequest
import com.garberen.android.util.AppUtils
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

object ReservationsCard {

    fun buildReservationsCard(
            reservations: List<Reservation>,
            userRentables: List<RentableItem>,
            container: LinearLayout,
            onAddClick: () -> Unit) {
        val card = MyUnitCard.buildCard(container, R.string.my_unit_card_title_reservations,
                empty_text_id = R.string.my_unit_card_empty_text_reservations,
                icon = R.drawable.card_background_reservations,
                onAddClick = onAddClick,
                showEmptyState = reservations.isEmpty() && userRentables.isEmpty())
        container.addView(card)
        reservations.forEach {
            // Overnight reservations show their start-to-end range; all others show only the start
            // date.
            val subtitle = if (it.overnight) AppUtils.formatDateRange(it.startsAt, it.endsAt) else AppUtils.formatMyUnitDate(it.startsAt)
            val rowCard = MyUnitRowCard.buildRow(card.findViewById(R.id.myUnitCardRowLayout),
                    it.reservableSpaceName,
                    subtitle,
                    R.drawable.ic_reservations_small,
                    onOptionsClick = { removeRow -> showReservationOptions(card.context, it, removeRow) })
            card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(rowCard)
        }
        userRentables.forEach { userRentable ->
            val rowCard = MyUnitRowCard.buildRow(card.findViewById(R.id.myUnitCardRowLayout),
                    userRentable.number.toString() + " " + userRentable.name,
                    AppUtils.formatCheckedOut(userRentable.checkedOutAt),
                    R.drawable.ic_reservations_small,
                    showOptions = false)
            card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(rowCard)
        }
    }

    private fun showReservationOptions(context: Context, reservation: Reservation, onRemoved: () -> Unit) {
        val dialog = MaterialDialog(context)
        dialog.title(text = reservation.reservableSpaceName)
        // The handler switches on position, so the entries in my_unit_reservation_options must
        // keep calendar first and cancel second. Any other index does nothing.
        dialog.listItems(R.array.my_unit_reservation_options) { _, index, _ ->
            when (index) {
                0 -> {
                    // Opens a calendar editor prefilled as a timed, not all-day, event. It uses
                    // the reservation's start and end in milliseconds and the space name as the
                    // title.
                    val intent = Intent(Intent.ACTION_EDIT)
                                .setType("vnd.android.cursor.item/event")
                                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reservation.startsAt.timeInMillis)
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, reservation.endsAt.timeInMillis)
                                .putExtra(CalendarContract.Events.TITLE, reservation.reservableSpaceName)
                    ContextCompat.startActivity(context, intent, null)
                }
                1 -> {
                    // The request runs only once fetch() is called. Success toasts and then
                    // removes the row; failure only toasts.
                    DeleteReservationRequest(reservation.id, object : CachedApiRequest.CallbackListener {
                        override fun onSuccess(jsonResult: JSONObject) {
                            toast(context, R.string.message_my_unit_reservation_delete_success, Toast.LENGTH_SHORT)
                            onRemoved()
                        }

                        override fun onFailure(code: Int?, message: String?, failedRequest: CachedApiRequest, json: JSONObject?) {
                            toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT)
                        }
                    }).fetch()
                }
            }
        }
        // Nothing appears until show(); the list handler above fires when an item is picked.
        dialog.show()
    }
}
