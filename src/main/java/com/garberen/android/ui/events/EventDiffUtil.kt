/*
 * Supplies one shared DiffUtil item callback for Events, built lazily on first request. Rows are
 * matched by id, and a matched row counts as changed only when the two Events are not equal.
 */
package com.garberen.android.ui.events

import androidx.recyclerview.widget.DiffUtil
import com.garberen.android.model.Event

object EventDiffUtil {
    private val diffCallback by lazy {
        object : DiffUtil.ItemCallback<Event>() {
            override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean = oldItem == newItem
        }
    }

    fun getDiffCallback(): DiffUtil.ItemCallback<Event> = diffCallback
}
