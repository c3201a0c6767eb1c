/*
 * Fills a deal card with the deal's company and subtitle; no click listener is set on the card.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.feed.DealMessagable
import kotlinx.android.synthetic.main.messagable_deal_card_layout.view.*

class DealViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(deal: DealMessagable) {
        itemView.dealMessagableCompany.text = deal.company
        itemView.dealMessagableSubtitle.text = deal.subtitle
    }
}
