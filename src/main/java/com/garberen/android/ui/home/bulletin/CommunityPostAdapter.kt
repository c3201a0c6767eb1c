/*
 * Shows community posts as RecyclerView rows and handles actions on each post. Assigning `posts`
 * redraws every row. Each bind fills the row's text and optional photo, then shows one of two
 * buttons. Posts from the user get an options button that asks before archiving the post through
 * `ArchiveCommunityPost`. When the archive succeeds, the post is filtered out of `posts`, and the
 * setter refreshes the list. Other posts get a reply or conversation button that calls one of the
 * two constructor callbacks.
 */
package com.garberen.android.ui.home.bulletin

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.feed.CommunityPost
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.community.ArchiveCommunityPost
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setVisible
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.row_community_post.view.*
import org.json.JSONObject

/**
 * Both callbacks run only for posts not from the user. `onReplyClick` runs when `mainMessageId` is
 * null, and `onConversationClick` runs otherwise.
 */
internal class CommunityPostAdapter(
    private val onReplyClick: (CommunityPost) -> Unit,
    private val onConversationClick: (CommunityPost) -> Unit
): RecyclerView.Adapter<CommunityPostAdapter.ViewHolder>() {

    /**
     * The setter calls `notifyDataSetChanged`, so every assignment rebinds all rows without
     * diffing. This includes the filtered list assigned after a successful archive.
     */
    var posts = emptyList<CommunityPost>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return posts.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post = posts[position]

        holder.itemView.apply {
            communityPostUserAvatar.loadImageUrl(post.avatarUrl)
            communityPostFrom.text = post.semiAnonymousName
            communityPostSubject.text = post.subject
            communityPostDescription.text = post.description
            communityPostCreatedAt.text = post.timeAgo

            // Rows are recycled, so both branches set visibility. Without the `GONE` branch, a row
            // could keep showing the photo of the post it last held.
            if(post.hasPhoto()) {
                communityPostImage.visibility = View.VISIBLE
                communityPostImage.loadImageUrl(post.photoUrl)
                communityPostImage.setOnClickListener {
                    // The dialog is not cancelable, so back does not close it. Only a tap on the
                    // full-screen photo dismisses it.
                    val imageDialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    imageDialog.setCancelable(false)
                    imageDialog.setContentView(R.layout.fullscreen_image_view_layout)

                    val photo = imageDialog.findViewById<ImageView>(R.id.fullscreenPhoto)
                    photo.loadImageUrl(post.photoUrl)
                    photo.setOnClickListener { imageDialog.dismiss() }

                    imageDialog.show()
                }
            } else {
                communityPostImage.visibility = View.GONE
            }

            // Exactly one of the two buttons is visible, chosen by `isFromMe`. Only the visible
            // button gets a new listener below.
            communityPostOptionsButton.setVisible(post.isFromMe)
            communityPostReplyButton.setVisible(!post.isFromMe)
            if(post.isFromMe) {
                communityPostOptionsButton.setOnClickListener {
                    // The context is captured so the archive callbacks can still show toasts after
                    // the confirmation dialog has closed.
                    val postContext = context
                    val dialog = MaterialDialog(postContext).apply {
                        message(R.string.bulletin_dialog_delete)
                        negativeButton(R.string.cancel)
                        positiveButton(R.string.delete) {
                            // The request captures `post`. On success it removes every entry with
                            // the same `postId` from whatever list `posts` holds at that moment.
                            ArchiveCommunityPost(post.postId, object :
                                CachedApiRequest.CallbackListener {
                                override fun onFailure(
                                    statusCode: Int?,
                                    errorMessage: String?,
                                    failedRequest: CachedApiRequest,
                                    json: JSONObject?
                                ) {
                                    postContext.toast(R.string.message_delete_action_failure)
                                }

                                override fun onSuccess(jsonResult: JSONObject) {
                                    postContext.toast(R.string.message_community_post_delete_success)

                                    // Remove the deleted post from the displayed list.
                                    posts = posts.filter { it.postId != post.postId }
                                }
                            }).fetch()
                        }
                    }
                    dialog.show()
                }
            } else {
                communityPostReplyButton.apply {
                    // The label and the action both depend on `mainMessageId`. If it is null, the
                    // button shows the reply string and calls `onReplyClick`. Otherwise it shows
                    // the conversation string and calls `onConversationClick`.
                    setText(if (post.mainMessageId == null) R.string.reply else R.string.conversation)
                    setOnClickListener {
                        if (post.mainMessageId == null) {
                            onReplyClick(post)
                        } else {
                            onConversationClick(post)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The icon is the same for every post, so it is tinted with the theme's `colorPrimary`
        // once per holder instead of on every bind.
        val viewHolder = ViewHolder(parent.inflate(R.layout.row_community_post))
        val reply = AppCompatResources.getDrawable(parent.context, R.drawable.ic_reply_black_24dp)
        val tint = parent.context.getThemedColor(R.attr.colorPrimary)
        reply?.setTint(tint)
        viewHolder.itemView.communityPostReplyButton.setCompoundDrawablesWithIntrinsicBounds(reply, null, null, null)
        return viewHolder
    }

    /**
     * The holder stores no view references; binding reaches the row's views through synthetic
     * properties on `itemView`.
     */
    internal class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
