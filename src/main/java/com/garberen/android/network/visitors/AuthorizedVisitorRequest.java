/*
 * Creates an authorized-entrant visitor with a POST to visitors.json. It sends the current user's
 * id, the entrant's name, company, entry dates and expiry, with authorized_entrant always true.
 */
package com.garberen.android.network.visitors;

import com.garberen.android.Application;
import com.garberen.android.model.Visitor;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class AuthorizedVisitorRequest extends CachedApiRequest {

    private final Visitor visitor;

    public AuthorizedVisitorRequest(Visitor visitor, CallbackListener listener) {
        super("visitors.json", HttpMethod.POST, listener);

        this.visitor = visitor;
        populateParams();
    }

    private void populateParams() {
        try {
            // The user id comes from Application when the request is built, so a current user must
            // be set before this request is created.
            jsonParams.put("user_id", Application.getInstance().getCurrentUser().getId());
            jsonParams.put("authorized_entrant", true);
            jsonParams.put("name", visitor.getName());
            jsonParams.put("company", visitor.getCompany());
            jsonParams.put("entry_dates", visitor.getEntryDates());
            // getExpiresAt gives Date.toString text or null, and a null value leaves expires_at
            // out of the body.
            jsonParams.put("expires_at", visitor.getExpiresAt());

            // terms_and_conditions is "1" only when the Visitor is flagged. A JSON-built Visitor
            // is always flagged, while a locally built one carries the flag it was given.
            if (visitor.isAuthorizedEntrant())
                jsonParams.put("terms_and_conditions", "1");
        } catch (JSONException e) {
            // A JSONException is only printed, so the request can still be built without the
            // fields after the failed put.
            e.printStackTrace();
        }
    }
}
