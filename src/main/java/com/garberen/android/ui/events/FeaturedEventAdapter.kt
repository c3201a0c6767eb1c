/*
 * Adds one optional featured-event header row to the rows of the wrapped EventsAdapter, which is
 * given to the FooterAdapter base at construction. The header exists only while featuredEvent is
 * non-null. setFeaturedEvent is the entry point that changes it and tells RecyclerView what
 * changed at position 0. The header row passes its Event to onFeaturedEventClick, and its separate
 * up button calls onUpClick.
 */
package com.garberen.android.ui.events

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.FooterAdapter
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R

class FeaturedEventAdapter(
    eventsAdapter: EventsAdapter,
    private val onUpClick: () -> Unit,
    private val onFeaturedEventClick: (Event) -> Unit
) : FooterAdapter<FeaturedEventAdapter.FeaturedEventViewHolder>() {

    private var featuredEvent: Event? = null
    /**
     * Read only when binding the header, which requires a non-null featuredEvent. setFeaturedEvent
     * assigns both fields together, so this is set before any read.
     */
    private lateinit var featuredEventHeader: String

    init {
        setAdapter(eventsAdapter)
    }

    override fun getHeaderItemCount(): Int = if (featuredEvent == null) 0 else 1

    override fun onBindHeaderItemViewHolder(holder: FeaturedEventViewHolder, position: Int) {
        featuredEvent?.let { featuredEvent ->
            holder.bind(featuredEvent, featuredEventHeader)
        }
    }

    override fun onCreateHeaderItemViewHolder(parent: ViewGroup, viewType: Int): FeaturedEventViewHolder {
        return FeaturedEventViewHolder(parent.inflate(R.layout.row_featured_event))
    }

    fun setFeaturedEvent(featuredEvent: Event?, featuredEventHeader: String) {
        val hadFeaturedEvent = this.featuredEvent != null
        this.featuredEvent = featuredEvent
        this.featuredEventHeader = featuredEventHeader
        // Fields are updated before notifying, so the counts RecyclerView queries already reflect
        // the change. Going from no event to no event sends nothing, no event to an event inserts,
        // event to event changes, and event to null removes.
        when {
            featuredEvent == null -> if (hadFeaturedEvent) notifyItemRemoved(0)
            hadFeaturedEvent -> notifyItemChanged(0)
            else -> notifyItemInserted(0)
        }
    }

    inner class FeaturedEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Refreshed on each bind, so the row click reports the Event currently shown.
         */
        private var event: Event? = null

        init {
            itemView.findViewById<ImageButton>(R.id.featuredEventUpButton).setOnClickListener(
                object : DebouncedClickListener(500L) {
                    override fun onDebouncedClick(v: View) { onUpClick() }
                }
            )
            itemView.setOnClickListener(object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    event?.run { onFeaturedEventClick(this) }
                }
            })
        }

        fun bind(event: Event, featuredEventHeader: String) {
            this.event = event
            itemView.findViewById<TextView>(R.id.featuredEventNameText).text =
                event.name
            itemView.findViewById<TextView>(R.id.featuredEventTimeLocationText).text =
                event.featuredDisplay
            itemView.findViewById<ImageView>(R.id.featuredEventImage)
                .loadImageUrl(event.imageUrl)
            itemView.findViewById<TextView>(R.id.eventFeatured).text = featuredEventHeader
        }
    }
}
