/*
 * Shows one deal row: bind stores the deal and fills the image and text views, while the click
 * listener, set once per holder, reports whichever deal was last bound.
 */
package com.garberen.android.ui.home.deals

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Deal
import com.garberen.android.util.loadImageUrl
import kotlinx.android.synthetic.main.row_deal.view.*

class DealViewHolder(itemView: View,
                     private val onDealClick: (Deal) -> Unit): RecyclerView.ViewHolder(itemView) {

    private var deal: Deal? = null

    init {
        // A click before the first bind does nothing, because deal is still null.
        itemView.setOnClickListener { deal?.let { onDealClick(it) } }
    }

    fun bind(deal: Deal) {
        this.deal = deal

        itemView.dealBackground.loadImageUrl(deal.coverImageUrl)
        itemView.dealCategory.text = deal.category
        itemView.dealCompany.text = deal.company
        itemView.dealSubtitle.text = deal.subtitle
    }
}
