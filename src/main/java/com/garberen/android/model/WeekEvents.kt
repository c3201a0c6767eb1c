/*
 * Selects one week's events from a larger event list.
 */
package com.garberen.android.model

fun List<Event>.forWeek(week: Week): List<Event> {
  val outputList = ArrayList<Event>()

  for (event in this) {
    // A null eventIds never equals true, so that week yields an empty list. Matching events keep
    // their original order.
    if (week.eventIds?.contains(event.id) == true) {
      outputList.add(event)
    }
  }

  return outputList
}
