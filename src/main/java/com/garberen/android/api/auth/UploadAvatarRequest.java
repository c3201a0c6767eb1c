/*
 * Posts an avatar string to users/upload_avatar.json under the avatar key, using the base
 * constructor that takes 0L as an extra argument.
 */
package com.garberen.android.api.auth;

import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class UploadAvatarRequest extends CachedApiRequest {

    private final String avatar;

    public UploadAvatarRequest(String avatar, CallbackListener listener) {
        super("users/upload_avatar.json", HttpMethod.POST, 0L, listener);

        this.avatar = avatar;
        populateParams();
    }

    private void populateParams() {
        try {
            jsonParams.put("avatar", avatar);
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
