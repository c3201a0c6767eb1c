/*
 * Shows a document's title on a card; tapping the card opens the document's fileUrl in a custom
 * tab through UrlOpener, using the card's context.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.feed.Document
import com.garberen.android.util.UrlOpener
import kotlinx.android.synthetic.main.messagable_document_card_layout.view.*

class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(document: Document) {
        itemView.documentMessagableTitle.text = document.title
        itemView.setOnClickListener { UrlOpener.openCustomTab(document.fileUrl, itemView.context) }
    }
}
