/*
 * Holds one RSVP as Gson maps it from JSON: the user, the event id and name, the guest count and a
 * display string for the time.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class Rsvp(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("user_id")
    var userId: String? = null,

    @SerializedName("event_id")
    var eventId: Int = 0,

    @SerializedName("event_name")
    var eventName: String? = null,

    @SerializedName("guests")
    var guests: Int = 0,

    @SerializedName("time_display")
    var timeDisplay: String? = null
)
