/*
 * Feeds a RecyclerView with event rows, followed by a single Mindbody logo row when the extra item
 * count is 1. Positions below the current list size use view type 0 and bind an Event. Positions
 * at or past it use type 1 and get the logo holder, which onBindViewHolder leaves unbound. A click
 * on an event row passes that row's most recently bound Event to the onEventClick lambda.
 */
package com.garberen.android.ui.events

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.android.ui.sharedcomponents.MindbodyLogoViewHolder
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.DiffListAdapter
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R

class EventsAdapter(private val onEventClick: (Event) -> Unit) :
    DiffListAdapter<Event, RecyclerView.ViewHolder>(EventDiffUtil.getDiffCallback()) {

    /**
     * Example: with 3 events and the logo row present, positions 0 to 2 give type 0 and position 3
     * gives type 1.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < getCurrentSize()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> EventViewHolder(parent.inflate(R.layout.row_event))
            1 -> MindbodyLogoViewHolder.create(parent)
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EventViewHolder -> holder.bind(getItem(position))
        }
    }

    // 1 when any event is for Mindbody clients only, else 0
    override fun getExtraItemCount(): Int =
        if (getCurrentList().isNotEmpty()) {
            if (getCurrentList().any { it.mindbodyClientOnly }) 1
            else 0
        }
        else 0

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the Event from the latest bind, so a recycled holder's click reports the row it
         * now shows. A click before any bind does nothing.
         */
        private var event: Event? = null

        init {
            itemView.setOnClickListener(object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    event?.run { onEventClick(this) }
                }
            })
        }

        fun bind(event: Event) {
            this.event = event
            itemView.findViewById<TextView>(R.id.eventNameText).text = event.name
            // Unreserved events show spotsLeft, or the space-available string when spotsLeft is
            // null. Reserved events always show the signed-up string.
            itemView.findViewById<TextView>(R.id.eventSpotsLeftText).text =
                if (!event.reserved) event.spotsLeft ?: itemView.context.getString(R.string.space_is_available)
                else itemView.context.getString(R.string.events_signed_up_text)
            // disableRsvps is nullable, so null counts as false and the text stays visible.
            // isInvisible keeps the view's layout space, unlike isGone on the billable icon below.
            itemView.findViewById<TextView>(R.id.eventSpotsLeftText).isInvisible =
                event.disableRsvps == true
            itemView.findViewById<TextView>(R.id.eventTimeText).text = event.timeDisplay
            itemView.findViewById<ImageView>(R.id.eventImage).loadImageUrl(event.imageUrl)
            itemView.findViewById<ImageView>(R.id.eventBillableIcon).isGone = !event.isPaymentGated
        }
    }
}
