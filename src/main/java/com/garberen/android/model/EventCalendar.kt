/*
 * Holds a Gson-mapped event calendar: every event, optional week groupings, and an id that selects
 * one featured event.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class EventCalendar(
    @SerializedName("id") var id: String?,
    @SerializedName("weekly_view") var weeklyView: Boolean,
    @SerializedName("weeks") var weeks: List<Week>?,
    @SerializedName("featured_event_id") var featuredEventId: String?,
    @SerializedName("events") var events: List<Event>,
    @SerializedName("has_featured_event") var hasFeaturedEvent: Boolean?)  {

  /**
   * Returns the first event whose id equals featuredEventId, or null when nothing matches.
   */
  val featuredEvent: Event?
    get() = events.firstOrNull { it.id == featuredEventId }
}
