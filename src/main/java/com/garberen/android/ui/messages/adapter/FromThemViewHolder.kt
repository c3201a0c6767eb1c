/*
 * Shows one message from another participant. The HTML body is rendered with inline images fetched
 * through UrlImageGetter, and its links become tappable. The relative sent label appears only when
 * the adapter asks for it, and unlike the sent-by-me row the time is not clamped to now.
 */
package com.garberen.android.ui.messages.adapter

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Message
import com.garberen.android.util.UrlImageGetter
import com.garberen.android.util.UrlOpener
import com.garberen.android.util.setVisible
import kotlinx.android.synthetic.main.row_message_from_them.view.*
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import java.util.Date

class FromThemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val linkHandler = FromThemLinkClickListener()

    fun bind(message: Message, showSentAt: Boolean) {
        itemView.messageFromThemText.setHtml(message.body, UrlImageGetter(itemView.context, itemView.messageFromThemText))
        BetterLinkMovementMethod.linkifyHtml(itemView.messageFromThemText).setOnLinkClickListener(linkHandler)
        itemView.messageFromThemSentAtText.setVisible(showSentAt)
        // The timestamp is shown at minute resolution with abbreviated wording. A createdAt ahead
        // of the device clock is passed through unchanged, so it is formatted as a future time.
        val relativeTime = DateUtils.getRelativeTimeSpanString(message.createdAt.time, Date().time,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
        itemView.messageFromThemSentAtText.text = relativeTime
    }

    private class FromThemLinkClickListener : BetterLinkMovementMethod.OnLinkClickListener {
        override fun onClick(textView: TextView, url: String): Boolean {
            when {
                // mailto: links go to the mail handler, and every other link opens as a custom
                // tab. Returning true marks the tap as handled.
                url.startsWith("mailto:") -> UrlOpener.openMailto(url, textView.context)
                else -> UrlOpener.openCustomTab(url, textView.context)
            }
            return true
        }
    }


}
