/*
 * Registers a delivery or lobby-meeting guest through the same visitors.json endpoint as
 * authorized entrants. It sends delivery and meet_in_lobby flags in place of authorized_entrant.
 */
package com.garberen.android.network.visitors;

import com.garberen.android.Application;
import com.garberen.android.model.Guest;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class DeliveryVisitorRequest extends CachedApiRequest {

    private final Guest visitor;

    public DeliveryVisitorRequest(Guest visitor, CallbackListener listener) {
        super("visitors.json", HttpMethod.POST, listener);

        this.visitor = visitor;
        populateParams();
    }

    private void populateParams() {
        try {
            // Reads the signed-in user's id from Application when the request is built, so a
            // current user must already be set.
            jsonParams.put("user_id", Application.getInstance().getCurrentUser().getId());
            jsonParams.put("name", visitor.getName());
            jsonParams.put("delivery", visitor.isDelivery());
            jsonParams.put("meet_in_lobby", visitor.isMeetInLobby());
        } catch (JSONException e) {
            // Errors are printed and swallowed, so construction never fails here.
            e.printStackTrace();
        }
    }
}
