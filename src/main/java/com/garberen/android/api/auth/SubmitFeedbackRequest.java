/*
 * Sends free-text feedback as a POST to feedbacks.json, with the text under the top-level feedback
 * key of the JSON body.
 */
package com.garberen.android.api.auth;

import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class SubmitFeedbackRequest extends CachedApiRequest {

    private final String feedback;

    public SubmitFeedbackRequest(String feedback, CallbackListener listener) {
        super("feedbacks.json", HttpMethod.POST, listener);

        this.feedback = feedback;
        populateParams();
    }

    private void populateParams() {
        try {
            jsonParams.put("feedback", feedback);
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
