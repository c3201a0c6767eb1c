/*
 * Loads the community post list as a GET, cached for the default 3600 seconds.
 */
package com.garberen.android.network.community;

import com.garberen.android.network.CachedApiRequest;

public class FetchCommunityPosts extends CachedApiRequest {
    public FetchCommunityPosts(CallbackListener listener) {
        super("community_posts.json", HttpMethod.GET, listener);
    }
}
