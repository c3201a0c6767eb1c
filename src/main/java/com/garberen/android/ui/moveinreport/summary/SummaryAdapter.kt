/*
 * Wraps the room list adapter with one static title row above it and one finish-button row below
 * it. The wrapped adapter is set once at construction. The button's click handler is attached when
 * the footer view is created, which is why the bind methods have nothing to do.
 */
package com.garberen.android.ui.moveinreport.summary

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class SummaryAdapter(
    private val roomListAdapter: RoomListAdapter,
    private val onFinishClick: () -> Unit
): AbstractHeaderFooterWrapperAdapter<SummaryAdapter.HeaderViewHolder, SummaryAdapter.FooterViewHolder>() {

    init {
        setAdapter(roomListAdapter)
    }

    override fun onCreateHeaderItemViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.row_move_in_rooms_title))
    }

    override fun onCreateFooterItemViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        return FooterViewHolder(parent.inflate(R.layout.row_move_in_rooms_finish)).apply {
            // Attached here rather than on bind, because the callback never changes and one
            // listener per created view is enough.
            itemView.findViewById<Button>(R.id.sign_and_submit_button).setOnClickListener { onFinishClick() }
        }
    }

    override fun onBindHeaderItemViewHolder(holder: HeaderViewHolder, position: Int) {
        // No-op
    }

    override fun onBindFooterItemViewHolder(holder: FooterViewHolder, position: Int) {
        // No-op
    }

    /**
     * One header and one footer, so three rooms give five rows in total.
     */
    override fun getHeaderItemCount() = 1
    override fun getFooterItemCount() = 1

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
