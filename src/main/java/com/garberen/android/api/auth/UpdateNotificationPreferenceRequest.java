/*
 * Posts the user's new notification preference to users/update_current_user.json, nested as
 * {"user": {"notification_preference": value}}.
 */
package com.garberen.android.api.auth;

import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotificationPreferenceRequest extends CachedApiRequest {

    private final String notificationPreference;

    public UpdateNotificationPreferenceRequest(String preference, CallbackListener listener) {
        super("users/update_current_user.json", HttpMethod.POST, listener);

        this.notificationPreference = preference;
        // populateParams must run after the field is assigned, because an earlier call would read
        // a null preference and send no value.
        populateParams();
    }

    private void populateParams() {
        try {
            JSONObject userObject = new JSONObject();
            userObject.put("notification_preference", notificationPreference);
            jsonParams.put("user", userObject);
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
