/*
 * Sends a new community post as a POST body built from the post and the current user's id. On
 * success, both cached post lists are deleted.
 */
package com.garberen.android.network.community;

import com.garberen.android.Application;
import com.garberen.android.feed.CommunityPost;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class CreateCommunityPost extends CachedApiRequest {
    private final CommunityPost post;

    public CreateCommunityPost(CommunityPost post, CallbackListener listener) {
        super("community_posts.json", HttpMethod.POST, listener);
        this.post = post;
        // Runs after super, because jsonParams is created by the superclass field initializer.
        populateParams();
        this.invalidatedFiles = new String[]{"community_posts.json", "community_posts/my_index.json"};
    }

    private void populateParams() {
        try {
            jsonParams.put("user_id", Application.getInstance().getCurrentUser().getId());
            jsonParams.put("subject", post.getSubject());
            jsonParams.put("description", post.getDescription());
            // Sent only when the post has a body; otherwise the key is absent.
            if (post.hasBody()) {
                jsonParams.put("image_data", post.getBody());
            }
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
