/*
 * Represents a visitor entry, created either locally for a new guest with no id or arrival time,
 * or parsed from server JSON. parseList builds guests from an array, drops entries flagged as
 * authorized entrants, and sorts the rest by arrival time. Guests without an arrival time go last,
 * ordered by name among themselves.
 */
package com.garberen.android.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.garberen.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guest {

    private final boolean delivery;
    private final String id;
    private final Calendar arrivalTime;
    private final boolean meetInLobby;
    private final String name;

    public Guest(String name, boolean delivery, boolean meetInLobby) {
        this.name = name;
        this.delivery = delivery;
        this.meetInLobby = meetInLobby;
        id = null;
        arrivalTime = null;
    }

    public static List<Guest> parseList(JSONArray guestsJson) throws ParseException, JSONException {
        ArrayList<Guest> guests = new ArrayList<>();

        for (int i=0; i<guestsJson.length(); i++) {
            JSONObject guestJson = guestsJson.getJSONObject(i);
            // The flag is required, and any element that fails to parse throws out of parseList,
            // so one bad entry loses the whole list.
            if (!guestJson.getBoolean("is_authorized_entrant")) {
                guests.add(new Guest(guestJson));
            }
        }

        // Worked order: arrivals at 10:00, none (Bo), 09:00 and none (Al) sort as 09:00, 10:00,
        // Al, Bo.
        Collections.sort(guests, new Comparator<Guest>() {
            @Override
            public int compare(Guest lhs, Guest rhs) {
                Calendar leftTime = lhs.getArrivalTime();
                Calendar rightTime = rhs.getArrivalTime();
                if (leftTime == null && rightTime == null) {
                    return lhs.getName().compareTo(rhs.getName());
                } else if (leftTime == null) {
                    return 1;
                } else if (rightTime == null) {
                    return -1;
                }
                return leftTime.compareTo(rightTime);
            }
        });

        return guests;
    }

    public Calendar getArrivalTime() {
        return arrivalTime;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public String getId() {
        return id;
    }

    public boolean isMeetInLobby() {
        return meetInLobby;
    }

    public String getName() {
        return name;
    }

    /**
     * An absent or null "datetime_in" leaves arrivalTime null. A value that fails to parse throws
     * ParseException instead.
     */
    public Guest(JSONObject guestJson) throws ParseException, JSONException {
        id = guestJson.getString("id");
        name = guestJson.getString("name");
        guestJson.getString("user_id");
        meetInLobby = guestJson.getBoolean("meet_in_lobby");
        delivery = guestJson.getBoolean("delivery");
        guestJson.optString("photo_url");

        if (!guestJson.isNull("datetime_out")) {
            AppUtils.parseDate(guestJson.getString("datetime_out"));
        }
        if (!guestJson.isNull("datetime_in")) {
            arrivalTime = AppUtils.parseDate(guestJson.getString("datetime_in"));
        } else {
            arrivalTime = null;
        }
    }
}
