/*
 * Declares a single callback that receives the Event a user clicked.
 */
package com.garberen.android.ui.events

import com.garberen.android.model.Event

interface EventClickCallback {
    fun onEventClicked(event: Event)
}
