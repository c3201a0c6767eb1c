/*
 * Holds the reservable spaces and rentables together, matching the two lists updateReservables
 * takes.
 */
package com.garberen.android.ui.reservations

import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace

data class Reservables(
        val reservableSpaces: List<ReservableSpace>,
        val rentables: List<Rentable>
)
