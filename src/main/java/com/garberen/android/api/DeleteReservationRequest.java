/*
 * Builds a DELETE request for one reservation, addressed by id as reservations/<id>.json, with no
 * body parameters.
 */
package com.garberen.android.api;

import com.garberen.android.network.CachedApiRequest;

public class DeleteReservationRequest extends CachedApiRequest {

    public DeleteReservationRequest(String reservationId, CallbackListener listener) {
        super("reservations/" + reservationId + ".json", HttpMethod.DELETE, listener);
    }
}
