/*
 * Fills a community post card with the post's subject and body; it sets no click listener, so
 * tapping the card does nothing.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.feed.CommunityPost
import kotlinx.android.synthetic.main.messagable_community_post_card_layout.view.*

class CommunityPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(communityPost: CommunityPost) {
        itemView.communityPostMessagableSubject.text = communityPost.subject
        itemView.communityPostMessagableBody.text = communityPost.body
    }
}
