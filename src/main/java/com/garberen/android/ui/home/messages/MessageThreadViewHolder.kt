/*
 * Binds one message thread to a list row and lets the row take part in multi-select through the
 * shared MultiSelector. bind fills in the subject, the relative time, the preview, a type icon or
 * an avatar, and the unread and conversation dots, and wires the swipe buttons to the mark-read
 * and remove callbacks. When selection mode is on, swiping is locked and taps toggle selection.
 * Otherwise a tap opens the thread and a long press starts selection mode. Selection is keyed on
 * threadId, which bind sets, so bind must run before the selector queries this holder.
 */
package com.garberen.android.ui.home.messages

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.garberen.android.model.MessageThread
import com.garberen.android.util.selection.MultiSelector
import com.garberen.android.util.selection.Selectable
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setVisible
import com.garberen.pennrosemanagementcontainer.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date

class MessageThreadViewHolder(
    itemView: View,
    private val multiSelector: MultiSelector<String>,
    private val onMessageThreadClicked: (MessageThread) -> Unit,
    private val onMessageThreadMarkedRead: (MessageThread) -> Unit,
    private val onMessageThreadRemoved: (MessageThread) -> Unit
) : RecyclerView.ViewHolder(itemView), Selectable<String> {

    /**
     * Holds the mainMessageId of the last bound thread, and stays null until bind first runs.
     * Selection is tracked by this id rather than by adapter position, so it follows the thread
     * when rows are recycled.
     */
    private var threadId: String? = null

    /**
     * Maps messagableType to a drawable. A null type gives null, and so does "CommunityPost",
     * whose return exits the whole function, so bind then falls back to the avatar. Any unlisted
     * type, for example "Invoice", gets ic_messages. The lint suppression is there because
     * AppCompatDrawableManager is a restricted AppCompat API.
     */
    @SuppressLint("RestrictedApi")
    private fun getTypeIcon(context: Context, type: String?): Drawable? {
        return if (type == null) {
            null
        } else {
            val iconId: Int = when (type) {
                "Package" -> R.drawable.ic_package
                "Deal" -> R.drawable.ic_market
                "Event" -> R.drawable.ic_reservations_small
                "BuildingTile" -> R.drawable.ic_explore
                "MaintenanceRequest" -> R.drawable.ic_maintenance
                "CommunityPost" -> return null
                "Document" -> R.drawable.ic_file
                "AuthorizedEntrant" -> R.drawable.ic_authorized_entries_dark
                else -> R.drawable.ic_messages
            }

            return AppCompatDrawableManager.get().getDrawable(context, iconId)
        }
    }

    /**
     * The selector identifies this holder by the bound thread's main message id.
     */
    override fun getId(): String? = threadId

    override fun setSelectedVisible(visible: Boolean) {
        // GONE removes the checkmark from the layout instead of leaving blank space.
        itemView.findViewById<ImageView>(R.id.messageThreadRowSelectedIcon).visibility = if (visible) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * Locking also closes a swipe that is already open, so the action buttons never stay exposed
     * while selecting.
     */
    override fun setSwipeLocked(locked: Boolean) {
        itemView.findViewById<SwipeLayout>(R.id.messageThreadRowSwipeLayout).isSwipeEnabled = !locked
        if (locked) {
            itemView.findViewById<SwipeLayout>(R.id.messageThreadRowSwipeLayout).close(true /* smoothAnimation */)
        }
    }

    fun bind(messageThread: MessageThread) {
        // Set first, because the selection calls and click handlers below read threadId.
        threadId = messageThread.mainMessageId

        val markUnreadButtonContainer =
            itemView.findViewById<FrameLayout>(R.id.messageThreadMarkUnreadButtonContainer)
        // The mark-read action only makes sense for unread threads, so read threads hide it.
        markUnreadButtonContainer.visibility = if (messageThread.read) GONE else VISIBLE
        // bind replaces this listener each time, so a recycled row always reports the thread it
        // currently shows. The unread dot is hidden directly on the view instead of waiting for a
        // rebind.
        markUnreadButtonContainer.setOnClickListener {
            onMessageThreadMarkedRead(messageThread)
            itemView.findViewById<SwipeLayout>(R.id.messageThreadRowSwipeLayout).close(true /* smoothAnimation */)
            itemView.findViewById<ImageView>(R.id.messageThreadRowUnreadDotImage).setVisible(false)
        }

        itemView.findViewById<FrameLayout>(R.id.messageThreadRemoveButtonContainer).setOnClickListener {
            onMessageThreadRemoved(messageThread)
        }

        itemView.findViewById<TextView>(R.id.messageThreadRowSubjectText).text = messageThread.subject
        // Measured against the current time at bind, with minute resolution and abbreviated units.
        // The text does not update until the row is bound again.
        itemView.findViewById<TextView>(R.id.messageThreadRowTimeText).text =
            DateUtils.getRelativeTimeSpanString(
                messageThread.createdAt.time,
                Date().time,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
            )
        itemView.findViewById<TextView>(R.id.messageThreadLatestMessagePreviewText).text =
            messageThread.latestBodyPreview

        // The priority order is type icon, then avatar URL, then neither. Every branch sets both
        // views because a recycled row may still show another thread's icon or avatar.
        val typeIcon = getTypeIcon(itemView.context, messageThread.messagableType)
        if (typeIcon != null) {
            itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage).setImageDrawable(typeIcon)
            itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage).setVisible(true)
            itemView.findViewById<CircleImageView>(R.id.messageThreadRowAvatarImage).setVisible(false)
        } else if (!messageThread.avatarUrl.isNullOrEmpty()) {
            itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage).setVisible(false)
            itemView.findViewById<CircleImageView>(R.id.messageThreadRowAvatarImage).setVisible(true)
            itemView.findViewById<CircleImageView>(R.id.messageThreadRowAvatarImage)
                .loadImageUrl(messageThread.avatarUrl)
        } else {
            itemView.findViewById<ImageView>(R.id.messageThreadRowIconImage).setVisible(false)
            itemView.findViewById<CircleImageView>(R.id.messageThreadRowAvatarImage).setVisible(false)
        }

        itemView.findViewById<ImageView>(R.id.messageThreadRowUnreadDotImage).setVisible(!messageThread.read)
        // A thread with a messageCount of 1 hides this dot, and a count of 2 or more shows it.
        itemView.findViewById<ImageView>(R.id.messageThreadRowConversationDotImage).setVisible(messageThread.messageCount > 1)

        // Selection mode can change while the row is off screen, so each bind resyncs the swipe
        // lock and the checkmark.
        setSwipeLocked(multiSelector.isSelectable())
        setSelectedVisible(multiSelector.isSelected(threadId))

        itemView.findViewById<CardView>(R.id.messageThreadRowCard).setOnClickListener {
            if (multiSelector.isSelectable()) {
                val value = multiSelector.isSelected(threadId)
                multiSelector.setSelected(threadId, !value)
                setSelectedVisible(!value)
            } else {
                onMessageThreadClicked(messageThread)
                // Marks the model object read in memory, so a later rebind of the same object
                // keeps the unread dot hidden.
                messageThread.read = true
                itemView.findViewById<ImageView>(R.id.messageThreadRowUnreadDotImage).setVisible(!messageThread.read)
            }
        }

        // Returning true consumes the long press, so the click listener does not also fire. In
        // selection mode it returns false, and Android then delivers a normal click, which toggles
        // selection.
        itemView.findViewById<CardView>(R.id.messageThreadRowCard).setOnLongClickListener {
            if (!multiSelector.isSelectable()) {
                multiSelector.setSelectable(true)
                multiSelector.setSelected(threadId, true)
                setSelectedVisible(true)
                true
            } else {
                false
            }
        }
    }
}
