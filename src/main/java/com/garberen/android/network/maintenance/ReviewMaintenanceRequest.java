/*
 * Submits a rating and comments for one maintenance request to maintenance_requests/review.json,
 * as the top-level keys id, review_rating and review_comments.
 */
package com.garberen.android.network.maintenance;

import com.garberen.android.model.ServiceRequest;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class ReviewMaintenanceRequest extends CachedApiRequest {

    private final ServiceRequest maintenanceRequest;
    private final int rating;
    private final String comments;

    public ReviewMaintenanceRequest(ServiceRequest maintenanceRequest, int rating, String comments, CallbackListener listener) {
        super("maintenance_requests/review.json", HttpMethod.POST, 0L, listener);

        this.maintenanceRequest = maintenanceRequest;
        this.rating = rating;
        this.comments = comments;
        // Params are built after all three fields are assigned, since populateParams reads each of
        // them.
        populateParams();
    }

    private void populateParams() {
        try {
            jsonParams.put("id", maintenanceRequest.getId());
            // The rating is sent as a JSON number exactly as given, and no range is checked here.
            jsonParams.put("review_rating", rating);
            // With org.json, putting a null value removes the key, so null comments leave
            // review_comments out.
            jsonParams.put("review_comments", comments);
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
