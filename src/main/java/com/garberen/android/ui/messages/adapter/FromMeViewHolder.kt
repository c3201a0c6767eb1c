/*
 * Shows one message written by the current user as a row. The HTML body is rendered with tappable
 * links, and each link tap goes to one listener that opens the URL in a custom tab. The relative
 * sent label is shown only when the adapter passes showSentAt.
 */
package com.garberen.android.ui.messages.adapter

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Message
import com.garberen.android.util.UrlOpener
import com.garberen.android.util.setVisible
import kotlinx.android.synthetic.main.row_message_from_me.view.*
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import java.util.Date

class FromMeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val linkHandler = FromMeLinkClickListener()
    fun bind(message: Message, showSentAt: Boolean) {
        itemView.messageFromMeText.setHtml(message.body)
        BetterLinkMovementMethod.linkifyHtml(itemView.messageFromMeText).setOnLinkClickListener(linkHandler)
        itemView.messageFromMeSentAtText.setVisible(showSentAt)
        // One clock reading serves as both the clamp and the reference point, so a createdAt two
        // minutes ahead of the device clock becomes exactly now.
        val sentAt = Date()
        // Never show a time in the future
        val forDate: Date = minOf(message.createdAt, sentAt)
        val relativeTime = DateUtils.getRelativeTimeSpanString(forDate.time, sentAt.time,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
        itemView.messageFromMeSentAtText.text = relativeTime
    }

    private class FromMeLinkClickListener : BetterLinkMovementMethod.OnLinkClickListener {
        override fun onClick(textView: TextView, url: String): Boolean {
            UrlOpener.openCustomTab(url, textView.context)
            return true
        }
    }
}
