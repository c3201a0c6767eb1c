/*
 * Turns package records from JSON into PackageItem objects and returns them oldest first by
 * creation time. The constructor requires size and user_id to be present but keeps only id,
 * vendor, an optional description and the parsed creation date.
 */
package com.garberen.android.model;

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

public class PackageItem {
    private final String id;
    private final String vendor;
    private final String description;
    private final Calendar createdAt;


    public PackageItem(JSONObject object) throws ParseException, JSONException {

        this.id = object.getString("id");
        // The value is discarded; the call makes a missing size key throw JSONException.
        object.getString("size");
        this.vendor = object.getString("vendor");

        if (!object.isNull("description"))
            this.description = object.getString("description");
        else
            this.description = null;

        object.getString("user_id");

        // The date text goes through AppUtils.parseDate, and its ParseException propagates to the
        // caller.
        this.createdAt = AppUtils.parseDate(object.getString("created_at"));
    }

    /**
     * One bad entry aborts the whole parse, because there is no per-item recovery as in
     * RentableItem.parseAll.
     */
    public static List<PackageItem> parseAll(JSONArray array) throws ParseException, JSONException {
        List<PackageItem> packages = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            PackageItem item = new PackageItem(object);
            packages.add(item);
        }

        // Sorts in ascending Calendar order, so items created on the 3rd and the 1st come out as
        // the 1st, then the 3rd.
        Collections.sort(packages, new Comparator<PackageItem>() {
            @Override
            public int compare(PackageItem p1, PackageItem p2) {
                return p1.getCreatedAt().compareTo(p2.getCreatedAt());
            }
        });

        return packages;
    }


    public Calendar getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getVendor() {
        return vendor;
    }
}
