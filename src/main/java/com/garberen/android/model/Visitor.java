/*
 * Represents an authorized entrant, either entered locally for submission or parsed from a server
 * visitor record. parseAuthorizedList filters a visitors array down to the authorized-entrant
 * entries and sorts them: entries with a check-in time come first, then the order goes by company
 * and name. The local constructor leaves id and check-in time null.
 */
package com.garberen.android.model;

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

public class Visitor {

    private final String id;
    private final String name;
    private final String company;
    private final Calendar datetimeIn;
    private final String entryDates;
    private final Calendar expiresAt;
    private final boolean authorized;


    public Visitor(String name, String company, String entryDates, Calendar expiresAt, boolean authorized) {
        this.name = name;
        this.company = company;
        this.entryDates = entryDates;
        this.expiresAt = expiresAt;
        this.authorized = authorized;
        this.id = null;
        // This reads the signed-in user's id and discards it, so the constructor depends on
        // Application already holding a current user.
        Application.getInstance().getCurrentUser().getId();
        this.datetimeIn = null;
    }


    public static List<Visitor> parseAuthorizedList(JSONArray array) throws ParseException, JSONException {

        List<Visitor> visitors = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            // getBoolean makes the flag mandatory, so a record without is_authorized_entrant
            // throws and aborts the whole list.
            if (object.getBoolean("is_authorized_entrant")) {
                Visitor visitor = new Visitor(object);
                visitors.add(visitor);
            }
        }

        // Only whether a check-in time exists is compared, never the time itself. For example,
        // (Zed, Al, checked in) sorts before (Acme, Bo, no time), while two checked-in entries
        // fall back to company, then name.
        Collections.sort(visitors, new Comparator<Visitor>() {
            @Override
            public int compare(Visitor v1, Visitor v2) {

                Calendar t1 = v1.getDatetimeIn();
                Calendar t2 = v2.getDatetimeIn();

                if (t1 == null && t2 != null)
                    return 1;
                if (t1 != null && t2 == null)
                    return -1;

                int c1 = v1.getCompany().compareTo(v2.getCompany());

                if (c1 == 0)
                    return v1.getName().compareTo(v2.getName());

                return c1;
            }
        });

        return visitors;
    }

    public boolean isAuthorizedEntrant() {
        return authorized;
    }

    public String getCompany() {
        return company;
    }

    public Calendar getDatetimeIn() {
        return datetimeIn;
    }

    public String getEntryDates() {
        return entryDates;
    }

    /**
     * Returns the default Date.toString text, not an ISO string, and AuthorizedVisitorRequest
     * sends this text as expires_at.
     */
    public String getExpiresAt() {
        return expiresAt == null ? null : expiresAt.getTime().toString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Every record built here is marked authorized whatever its JSON says. user_id only has to be
     * present, and photo_url and signature_url are read but not kept.
     */
    public Visitor(JSONObject object) throws ParseException, JSONException {

        this.id = object.getString("id");
        this.name = object.getString("name");
        object.getString("user_id");
        this.company = object.getString("company");

        // datetime_out is parsed and then discarded, so a malformed value still throws
        // ParseException.
        if (!object.isNull("datetime_out"))
            AppUtils.parseDate(object.getString("datetime_out"));

        if (!object.isNull("datetime_in"))
            this.datetimeIn = AppUtils.parseDate(object.getString("datetime_in"));
        else
            this.datetimeIn = null;

        if (!object.isNull("expires_at"))
            this.expiresAt = AppUtils.parseDate(object.getString("expires_at"));
        else
            this.expiresAt = null;

        object.optString("photo_url");
        object.optString("signature_url");
        // entry_dates is mandatory and is kept as raw text.
        this.entryDates = object.getString("entry_dates");

        this.authorized = true;
    }

}
