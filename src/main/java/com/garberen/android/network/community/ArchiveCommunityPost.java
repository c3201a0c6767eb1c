/*
 * Posts an archive action for one post, then deletes both cached post lists so the next fetch of
 * either reloads from the server.
 */
package com.garberen.android.network.community;

import com.garberen.android.network.CachedApiRequest;

public class ArchiveCommunityPost extends CachedApiRequest {
    public ArchiveCommunityPost(String postId, CallbackListener listener) {
        super("community_posts/" + postId + "/archive.json", HttpMethod.POST, listener);
        this.invalidatedFiles = new String[]{"community_posts.json", "community_posts/my_index.json"};
    }
}
