/*
 * Holds an event feed item as Gson reads it from JSON, with no conversion to another model.
 * createdAt is read as a Date, so parsing depends on the date format the Gson instance uses.
 */
package com.garberen.android.feed

import com.google.gson.annotations.SerializedName
import java.util.Date

data class EventMessagable(
    @SerializedName("id") override val messagableId: String?,
    @SerializedName("messagable_type") override val messagableType: String?,
    @SerializedName("created_at") private val createdAt: Date?,
    @SerializedName("event_calendar_id") val eventCalendarId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("featured_display") private val featuredDisplay: String?,
    @SerializedName("time_display") val timeDisplay: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("image_url") val imageUrl: String?
) : Messagable
