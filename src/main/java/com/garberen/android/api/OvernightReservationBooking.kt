/*
 * Posts a new overnight reservation to reservations.json and hands the outcome to plain lambdas.
 * The init block marks that same file as invalidated. It then nests the space id, start, end and
 * purchase option id under a "reservation" object in the request parameters. submit pairs the
 * request with an OvernightReservationCallback and fetches it. The callback forwards its arguments
 * unchanged, so callers get the raw JSON, status code and request.
 */
package com.garberen.android.api

import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.Reservation
import com.garberen.android.network.CachedApiRequest
import org.json.JSONObject

class OvernightReservationBooking(
    reservation: Reservation,
    purchaseOption: PurchaseOption?,
    handler: CachedApiRequest.CallbackListener
) : CachedApiRequest("reservations.json", CachedApiRequest.HttpMethod.POST, handler) {
    init {
        // Set in init, before any fetch, and it names the same file that GetReservationsRequest
        // reads with GET.
        invalidatedFiles = arrayOf("reservations.json")
        val json = JSONObject()
        json.put("reservable_space_id", reservation.reservableSpaceId)
        json.put("starts_at", reservation.startsAt.time.toString())
        json.put("ends_at", reservation.endsAt.time.toString())
        // With no purchase option the key is still sent, holding an empty string, where putting a
        // null would remove the key from the JSONObject.
        json.put("purchase_option_id", purchaseOption?.id ?: "")
        // The fields are nested one level down under "reservation" rather than placed at the top
        // level of jsonParams.
        jsonParams.put("reservation", json)
    }

    companion object OvernightReservationFactory {
        fun submit(
            reservation: Reservation,
            purchaseOption: PurchaseOption?,
            success: (JSONObject) -> Unit,
            failure: (Int?, String?, CachedApiRequest?, JSONObject?) -> Unit
        ) {
            val request = OvernightReservationBooking(
                reservation,
                purchaseOption,
                OvernightReservationCallback(success, failure)
            )
            request.fetch()
        }

        class OvernightReservationCallback(
            private val success: (JSONObject) -> Unit,
            private val failure: (Int?, String?, CachedApiRequest?, JSONObject?) -> Unit
        ) : CachedApiRequest.CallbackListener {

            override fun onSuccess(jsonResult: JSONObject) {
                success(jsonResult)
            }

            override fun onFailure(statusCode: Int?, message: String?, request: CachedApiRequest?, json: JSONObject?) {
                failure(statusCode, message, request, json)
            }
        }
    }
}
