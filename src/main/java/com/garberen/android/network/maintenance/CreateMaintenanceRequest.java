/*
 * Posts a new maintenance request to maintenance_requests.json, nesting the summary,
 * resident-required flag, schedule info and selected pick list item ids under maintenance_request.
 * An optional photo, taken from the model's feedback, goes at the top level beside that object.
 */
package com.garberen.android.network.maintenance;

import com.garberen.android.model.ServiceRequest;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMaintenanceRequest extends CachedApiRequest {

    private final ServiceRequest maintenanceRequest;

    public CreateMaintenanceRequest(ServiceRequest newMaintenanceRequest, CallbackListener listener) {
        super("maintenance_requests.json", HttpMethod.POST, 0L, listener);

        this.maintenanceRequest = newMaintenanceRequest;
        populateParams();
    }

    private void populateParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("summary", maintenanceRequest.getSummary());
            object.put("resident_required", maintenanceRequest.isResidentRequired());
            object.put("schedule_info", maintenanceRequest.getScheduleInfo());
            // The ids are copied into a JSON array in the model's order, and an empty id list
            // still sends an empty array.
            JSONArray array = new JSONArray();
            for (String itemId: maintenanceRequest.getAttachmentIds())
                array.put(itemId);
            object.put("pick_list_item_ids", array);
            jsonParams.put("maintenance_request", object);

            // photo is added only when hasFeedback is true, so otherwise the key is absent rather
            // than null.
            if (maintenanceRequest.hasFeedback())
                jsonParams.put("photo", maintenanceRequest.getFeedback());
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
