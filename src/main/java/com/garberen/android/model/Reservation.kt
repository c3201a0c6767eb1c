/*
 * Models a booking of a reservable space, either read from a server JSON object or built locally
 * before it is saved. It also gives the start and end as hours rounded to the half hour. The
 * companion parse turns a JSON array into a list ordered by start time.
 */
package com.garberen.android.model

import com.garberen.android.util.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class Reservation {
    val id: String?
    val userId: String
    val reservableSpaceId: String
    val reservableSpaceName: String
    val overnight: Boolean
    val startsAt: Calendar
    val endsAt: Calendar

    // Hour of day, rounded to the half hour
    val startHour: Double?
        get() = this.startsAt.get(Calendar.HOUR_OF_DAY) + if (this.startsAt.get(Calendar.MINUTE) == 0) 0.0 else 0.5

    /**
     * Uses the same rule as startHour: 17:00 gives 17.0, and any other minute, such as 17:15 or
     * 17:45, gives 17.5.
     */
    val endHour: Double?
        get() = this.endsAt.get(Calendar.HOUR_OF_DAY) + if (this.endsAt.get(Calendar.MINUTE) == 0) 0.0 else 0.5

    constructor(reservationJson: JSONObject) {
        // getString throws JSONException when a required key is missing, while overnight falls
        // back to false.
        this.id = reservationJson.getString("id")
        this.userId = reservationJson.getString("user_id")
        this.reservableSpaceId = reservationJson.getString("reservable_space_id")
        this.reservableSpaceName = reservationJson.getString("reservable_space_name")
        this.overnight = reservationJson.optBoolean("overnight", false)

        val startsAtDatetimeString = reservationJson.getString("starts_at")
        val endsAtDatetimeString = reservationJson.getString("ends_at")

        this.startsAt = AppUtils.parseDate(startsAtDatetimeString)
        this.endsAt = AppUtils.parseDate(endsAtDatetimeString)
    }

    // A new reservation that has not been saved yet, so it has no id
    constructor(reservableSpace: ReservableSpace, userId: String, startsAt: Calendar, endsAt: Calendar) {
        this.id = null
        this.userId = userId
        this.startsAt = startsAt
        this.endsAt = endsAt

        // orEmpty turns a null id or name on the space into an empty string.
        this.reservableSpaceId = reservableSpace.id.orEmpty()
        this.reservableSpaceName = reservableSpace.name.orEmpty()
        this.overnight = reservableSpace.overnightSpace
    }

    companion object {
        @JvmStatic
        fun parse(reservationsJson: JSONArray): List<Reservation> {
            // Builds one Reservation per array index, then sorts them earliest start first; the
            // sort is stable, so equal starts keep their array order.
            return (0 until reservationsJson.length())
                .map { reservationsJson.getJSONObject(it) }
                .map { Reservation(it) }
                .sortedBy { it.startsAt }
        }
    }
}
