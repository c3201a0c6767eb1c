/*
 * Posts reply text to one community post. On success, the cached message threads and the full post
 * list are deleted, while the user's own post list cache is left alone.
 */
package com.garberen.android.network.community;

import com.garberen.android.feed.CommunityPost;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class ReplyToCommunityPost extends CachedApiRequest {
    private final String replyText;

    public ReplyToCommunityPost(CommunityPost post, String replyText, CallbackListener listener) {
        super("community_posts/" + post.getPostId() + "/reply.json", HttpMethod.POST, listener);

        this.replyText = replyText;
        populateParams();
        this.invalidatedFiles = new String[]{"message_threads.json", "community_posts.json"};
    }

    private void populateParams() {
        try {
            // A JSONException here surfaces as a RuntimeException thrown from the constructor.
            jsonParams.put("reply_text", replyText);
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
