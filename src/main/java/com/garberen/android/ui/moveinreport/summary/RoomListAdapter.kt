/*
 * Adapter that binds one row per room of the report. The owner replaces rooms and then notifies
 * the adapter. Each row shows the room name, a completion mark, and the names of any items flagged
 * with an issue, and a tap passes the room to the supplied callback.
 */
package com.garberen.android.ui.moveinreport.summary

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MoveInReportRoom
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class RoomListAdapter(
    private val onRoomClick: (MoveInReportRoom) -> Unit
) : RecyclerView.Adapter<RoomListAdapter.ViewHolder>() {

    /**
     * Replaced wholesale from outside; setting it does not notify observers by itself.
     */
    var rooms: List<MoveInReportRoom> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.row_move_in_rooms_room))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val room = rooms[position]
        with(holder.itemView) {
            // Skipped rooms show the nickname inside a formatted string resource, while other
            // rooms show the bare nickname.
            findViewById<TextView>(R.id.roomName).text = if (room.skipped) {
                context.getString(R.string.row_move_in_rooms_room_name_skipped, room.nickname)
            } else {
                room.nickname
            }
            findViewById<ImageView>(R.id.roomCompleteIndicator).visibility = if (room.completed) View.VISIBLE else View.GONE
            // The listener is set again on each bind, so a recycled view always reports the room
            // now at its position.
            setOnClickListener { onRoomClick(room) }
            findViewById<LinearLayout>(R.id.roomItemsLayout).visibility = if (room.moveInReportItems.any { it.hasIssue }) View.VISIBLE else View.GONE
            // Uses the default ", " separator: items A (issue), B (none) and C (issue) give "A,
            // C".
            findViewById<TextView>(R.id.roomItemsNames).text = room.moveInReportItems.filter { it.hasIssue }.joinToString { it.name }
        }
    }

    override fun getItemCount() = rooms.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
