/*
 * Models a maintenance or service request, either parsed from server JSON or built locally with
 * status "new" to submit. parseList parses every element of an array and sorts the results by
 * creation time, oldest first. The JSON constructor fills the optional fields as null when they
 * are absent or null, and always leaves feedback null and the attachment list empty. The local
 * constructor sets no id and no dates.
 */
package com.garberen.android.model;

import android.text.TextUtils;

import com.garberen.android.Application;
import com.garberen.android.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequest {

    private final Calendar closedAt;
    private final Calendar createdAt;
    private final String feedback;
    private final String id;
    private final String mainMessageId;
    private final Calendar openedAt;
    private final String photoUrl;
    private final String category;
    private final String scheduleInfo;
    private final String status;
    private final String summary;
    private final boolean residentRequired;
    private final List<String> attachmentIds;

    /**
     * Any element that fails throws out of the whole call. Each element comes from the JSON
     * constructor, where "created_at" is required, and the comparator depends on createdAt being
     * set.
     */
    public static List<ServiceRequest> parseList(JSONArray srsJson) throws ParseException, JSONException {
        ArrayList<ServiceRequest> srs = new ArrayList<>();
        for (int i = 0; i < srsJson.length(); i++) {
            JSONObject srJson = srsJson.getJSONObject(i);
            srs.add(new ServiceRequest(srJson));
        }
        Collections.sort(srs, new Comparator<ServiceRequest>() {
            @Override
            public int compare(ServiceRequest serviceRequest, ServiceRequest serviceRequest2) {
                return serviceRequest.getCreatedAt().compareTo(serviceRequest2.getCreatedAt());
            }
        });
        return srs;
    }

    public String getCategory() {
        return category;
    }

    public Calendar getClosedAt() {
        return closedAt;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getId() {
        return id;
    }

    public String getMainMessageId() {
        return mainMessageId;
    }

    public Calendar getOpenedAt() {
        return openedAt;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public List<String> getAttachmentIds() {
        return attachmentIds;
    }

    public String getScheduleInfo() {
        return scheduleInfo;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Only locally built requests can report feedback, because the JSON constructor always sets it
     * to null.
     */
    public boolean hasFeedback() {
        return !TextUtils.isEmpty(feedback);
    }

    public boolean isResidentRequired() {
        return residentRequired;
    }

    /**
     * "id", "user_id", "summary", "resident_required", "schedule_info" and "created_at" are
     * required, and a missing one throws JSONException.
     */
    public ServiceRequest(JSONObject srJson) throws ParseException, JSONException {
        id = srJson.getString("id");
        srJson.getString("user_id");
        summary = srJson.getString("summary");
        residentRequired = srJson.getBoolean("resident_required");
        scheduleInfo = srJson.getString("schedule_info");
        createdAt = AppUtils.parseDate(srJson.getString("created_at"));
        // isNull is true for both an absent key and a JSON null, so openedAt, closedAt, category,
        // photoUrl and mainMessageId are null in either case.
        if (!srJson.isNull("opened_at")) {
            openedAt = AppUtils.parseDate(srJson.getString("opened_at"));
        } else {
            openedAt = null;
        }
        if (!srJson.isNull("closed_at")) {
            closedAt = AppUtils.parseDate(srJson.getString("closed_at"));
        } else {
            closedAt = null;
        }
        // Unlike the fields around it, status becomes an empty string rather than null when
        // absent.
        status = srJson.optString("status");
        if (!srJson.isNull("category")) {
            category = srJson.getString("category");
        } else {
            category = null;
        }
        if (!srJson.isNull("photo_url")) {
            photoUrl = srJson.getString("photo_url");
        } else {
            photoUrl = null;
        }
        if (!srJson.isNull("main_message_id")) {
            mainMessageId = srJson.getString("main_message_id");
        } else {
            mainMessageId = null;
        }
        feedback = null;
        attachmentIds = new ArrayList<>();
    }


    /**
     * Dates stay null here, so a request built this way must not be sorted by the parseList
     * comparator. The attachment list passed in is stored as given.
     */
    public ServiceRequest(String summary, String feedback, boolean residentRequired,
                          String scheduleInfo, List<String> attachmentIds) {
        id = null;
        Application.getInstance().getCurrentUser().getId();
        this.summary = summary;
        this.residentRequired = residentRequired;
        this.scheduleInfo = scheduleInfo;
        createdAt = null;
        openedAt = null;
        closedAt = null;
        status = "new";
        category = null;
        photoUrl = null;
        mainMessageId = null;
        this.feedback = feedback;
        this.attachmentIds = attachmentIds;
    }

}
