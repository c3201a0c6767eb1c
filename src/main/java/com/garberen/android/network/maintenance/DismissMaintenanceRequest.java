/*
 * Posts a dismissal of one existing maintenance request to maintenance_requests/dismiss.json,
 * sending only its id.
 */
package com.garberen.android.network.maintenance;

import com.garberen.android.model.ServiceRequest;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class DismissMaintenanceRequest extends CachedApiRequest {

    private final ServiceRequest maintenanceRequest;

    public DismissMaintenanceRequest(ServiceRequest maintenanceRequest, CallbackListener listener) {
        super("maintenance_requests/dismiss.json", HttpMethod.POST, 0L, listener);

        this.maintenanceRequest = maintenanceRequest;
        populateParams();
    }

    /**
     * Runs from the constructor after the field is set. A JSONException becomes a
     * RuntimeException, so no half-built request is returned.
     */
    private void populateParams() {
        try {
            jsonParams.put("id", maintenanceRequest.getId());
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
