/*
 * Shows an event's name and display time on a card; tapping it starts EventsActivity with the
 * intent createMessagableIntent builds for that event.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.feed.EventMessagable
import com.garberen.android.ui.events.EventsActivity
import kotlinx.android.synthetic.main.messagable_event_card_layout.view.*

class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(event: EventMessagable) {
        itemView.eventMessagableName.text = event.name
        itemView.eventMessagableTime.text = event.timeDisplay
        // The listener is set again on each bind, so a recycled holder opens the event it was last
        // bound to.
        itemView.setOnClickListener {
            itemView.context.startActivity(EventsActivity.createMessagableIntent(itemView.context, event))
        }
    }
}
