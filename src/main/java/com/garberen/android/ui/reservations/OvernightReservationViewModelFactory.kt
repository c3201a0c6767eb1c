/*
 * Returns ReservationApi.instance each time this object is invoked as a function.
 */
package com.garberen.android.ui.reservations

import com.garberen.android.api.ReservationApi

internal object OvernightReservationViewModelFactory : () -> ReservationApi {
    override fun invoke(): ReservationApi = ReservationApi.instance
}
