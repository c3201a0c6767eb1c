/*
 * Adapts a conversation for a RecyclerView. An optional header card for the item under discussion
 * sits at position 0 and the chat messages follow it, so every message position is offset by
 * headerCount. View types 0 and 1 split messages by sender, and types 2 to 8 pick the header card
 * from the messagable's type string; creation and binding both rely on that numbering. Data
 * arrives all at once through setMessages or one message at a time through addMessage.
 */
package com.garberen.android.ui.messages.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Message
import com.garberen.android.feed.BuildingTileMessagable
import com.garberen.android.feed.CommunityPost
import com.garberen.android.feed.DealMessagable
import com.garberen.android.feed.Document
import com.garberen.android.feed.EventMessagable
import com.garberen.android.feed.MaintenanceRequestMessagable
import com.garberen.android.feed.Messagable
import com.garberen.android.feed.SurveyMessagable
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import java.util.concurrent.TimeUnit

class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var messages: List<Message> = listOf()
    private var messagable: Messagable? = null

    /**
     * This is either 0 or 1. Subtracting it turns an adapter position into a messages index: with
     * a header, position 3 is messages[2].
     */
    private val headerCount: Int
        get() = if (messagable != null) 1 else 0

    private fun getMessage(position: Int) = messages[position - headerCount]

    /**
     * With a messagable set, position 0 is always the header. An unrecognized messagableType
     * throws here rather than falling back to a message row.
     */
    override fun getItemViewType(position: Int): Int {
        if (messagable != null) {
            if (position == 0) {
                return when (messagable!!.messagableType) {
                    "CommunityPost" -> 2
                    "Document" -> 3
                    "Event" -> 4
                    "MaintenanceRequest" -> 5
                    "Deal" -> 6
                    "BuildingTile" -> 7
                    "Survey" -> 8
                    else -> throw RuntimeException("Unsupported Messagable type: " + messagable?.messagableType)
                }
            }
        }
        return if (getMessage(position).isFromMe) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> FromMeViewHolder(parent.inflate(R.layout.row_message_from_me))
            1 -> FromThemViewHolder(parent.inflate(R.layout.row_message_from_them))
            2 -> CommunityPostViewHolder(parent.inflate(R.layout.messagable_community_post_card_layout))
            3 -> DocumentViewHolder(parent.inflate(R.layout.messagable_document_card_layout))
            4 -> EventViewHolder(parent.inflate(R.layout.messagable_event_card_layout))
            5 -> MaintenanceRequestViewHolder(parent.inflate(R.layout.messagable_maintenance_request_card_layout))
            6 -> DealViewHolder(parent.inflate(R.layout.messagable_deal_card_layout))
            7 -> BuildingTileViewHolder(parent.inflate(R.layout.messagable_building_tile_card_layout))
            8 -> SurveyViewHolder(parent.inflate(R.layout.messagable_survey_card_layout))
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    // The timestamp is hidden when the same sender writes again within the threshold
    private fun shouldShowTimestamp(position: Int): Boolean {
        val messageIndex = position - headerCount
        val message = messages[messageIndex]
        // Scans forward past the other side's messages to the next message from the same sender.
        // Example: mine at 10:00, theirs at 10:10, mine at 10:30. The 10:00 message finds the
        // 10:30 one, and because the 30-minute gap is under the hour its timestamp is hidden. The
        // 10:30 message has no later one of its own, so it always shows.
        val nextMessageFromSame = messages.drop(messageIndex + 1)
                .firstOrNull { it.isFromMe == message.isFromMe }

        return if (nextMessageFromSame != null) {
            nextMessageFromSame.createdAt.time - message.createdAt.time >= GROUP_THRESHOLD_MS
        } else true
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because only header view types create these card holders, and those types
        // come from the messagable's type.
        when (holder) {
            is FromMeViewHolder -> holder.bind(getMessage(position),
                    shouldShowTimestamp(position))

            is FromThemViewHolder -> holder.bind(getMessage(position),
                    shouldShowTimestamp(position))

            is CommunityPostViewHolder -> holder.bind(messagable as CommunityPost)
            is DocumentViewHolder -> holder.bind(messagable as Document)
            is EventViewHolder -> holder.bind(messagable as EventMessagable)
            is MaintenanceRequestViewHolder -> holder.bind(messagable as MaintenanceRequestMessagable)
            is DealViewHolder -> holder.bind(messagable as DealMessagable)
            is BuildingTileViewHolder -> holder.bind(messagable as BuildingTileMessagable)
            is SurveyViewHolder -> holder.bind(messagable as SurveyMessagable)
        }
    }
    override fun getItemCount(): Int {
        return messages.size + headerCount
    }

    fun addMessage(message: Message) {
        messages = messages + message
        notifyItemInserted(itemCount - 1)
        // A new message can hide the timestamp of the sender's previous one, so every earlier
        // message row is rebound. With a header and three messages, the insert is at position 3
        // and positions 1 and 2 are refreshed.
        notifyItemRangeChanged(headerCount, messages.size - 1)
    }

    fun setMessages(messages: List<Message>, messagable: Messagable?) {
        this.messages = messages
        this.messagable = messagable
        notifyDataSetChanged()
    }

    companion object {
        private val GROUP_THRESHOLD_MS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS) // An hour
    }
}
