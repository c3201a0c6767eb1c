/*
 * Loads the current user's own posts as a GET, cached in file community_posts-my_index.json.
 */
package com.garberen.android.network.community;

import com.garberen.android.network.CachedApiRequest;

public class FetchMyCommunityPosts extends CachedApiRequest {
    public FetchMyCommunityPosts(CallbackListener listener) {
        super("community_posts/my_index.json", HttpMethod.GET, listener);
    }
}
