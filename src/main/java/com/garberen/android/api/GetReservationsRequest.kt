/*
 * Fetches the reservations of one reservable space and turns the JSON reply into Reservation
 * objects. fetchReservations builds a GET request that carries the space id, skips the cache and
 * fires it. The reply goes to ReservationsResponseCallback, which reads the "reservations" array
 * in order and hands the list to the caller's lambda. Errors are left to the SnackbarErrorListener
 * base, which gets the view passed in.
 */
package com.garberen.android.api

import android.view.View
import com.garberen.android.model.Reservation
import com.garberen.android.model.ReservableSpace
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.SnackbarErrorListener
import org.json.JSONObject

class GetReservationsRequest(
    reservableSpace: ReservableSpace,
    handler: CachedApiRequest.CallbackListener
) : CachedApiRequest("reservations.json", CachedApiRequest.HttpMethod.GET, 0, handler) {
    init {
        // init has finished before the factory can call fetch(), so the id is always in jsonParams
        // when the request runs.
        jsonParams.put("reservable_space_id", reservableSpace.id)
    }

    companion object ReservationsRequestFactory {
        fun fetchReservations(
            reservableSpace: ReservableSpace,
            retrySnackbarTarget: View,
            success: (List<Reservation>) -> Unit
        ) {
            val request = GetReservationsRequest(
                reservableSpace = reservableSpace,
                handler = ReservationsResponseCallback(success, retrySnackbarTarget, retrySnackbarTarget)
            )
            // bypassCache() comes before fetch() so that the setting is already in place when the
            // request runs.
            request.bypassCache()
            request.fetch()
        }

        class ReservationsResponseCallback(
            private val success: (List<Reservation>) -> Unit,
            private val retrySnackbarTarget: View,
            view: View
        ) : SnackbarErrorListener(view) {

            override fun onSuccess(jsonResult: JSONObject) {
                // getJSONArray throws JSONException if the key is missing or is not an array, so
                // such a reply never reaches success.
                val jsonArray = jsonResult.getJSONArray("reservations")
                val list = mutableListOf<Reservation>()
                // An empty array still calls success, with an empty list; element i of the array
                // becomes list[i].
                for (i in 0 until jsonArray.length()) {
                    list.add(Reservation(jsonArray.getJSONObject(i)))
                }
                success(list)
            }
        }
    }
}
