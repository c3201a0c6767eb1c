/*
 * Parses the user's checked-out rentable items, keeping name, number and checkout time. The
 * constructor is private, so parseAll is the only way to build one, and it skips entries that fail
 * instead of failing the whole list.
 */
package com.garberen.android.model;

import com.garberen.android.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentableItem {

    private final String name;
    private final Integer number;
    private final Calendar checkedOutAt;


    private RentableItem(JSONObject object) throws ParseException, JSONException {

        // The result is discarded; the call only makes a missing id key throw.
        object.getString("id");
        this.name = object.getString("name");
        // getInt throws when number is missing or not numeric, and parseAll then drops this item.
        this.number = object.getInt("number");

        this.checkedOutAt = AppUtils.parseDate(object.getString("checked_out_at"));
    }

    public static List<RentableItem> parseAll(JSONArray array) {
        List<RentableItem> items = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object;
            try {
                object = array.getJSONObject(i);

                RentableItem item = new RentableItem(object);
                items.add(item);

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public Calendar getCheckedOutAt() {
        return checkedOutAt;
    }

    public String getName() {
        return name;
    }

    public Integer getNumber() {
        return number;
    }
}
