/*
 * A serializable node in a hierarchy of pick lists, built from JSON by package-local code. Other
 * lists are linked only through parent and child id strings, while the list's own items are parsed
 * into PickListItem trees, each of which recursively builds its own children.
 */
package com.garberen.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickList implements Serializable {

    private final String id;
    private final String name;
    private final String parentPickListId;

    private final List<String> childPickListIds;
    private final List<PickListItem> items;

    PickList(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");

        // Root lists, whose parent is null or absent, store an empty string rather than null, so
        // callers check for a root with isEmpty.
        if (json.isNull("parent_pick_list_id")) {
            parentPickListId = "";
        } else {
            parentPickListId = json.optString("parent_pick_list_id");
        }

        json.optJSONArray("children_pick_list_ids");
        childPickListIds = new ArrayList<>();
        // "child_pick_list_ids" is required. A missing key throws JSONException, while an empty
        // array gives an empty list.
        JSONArray childPickListIdArray = json.getJSONArray("child_pick_list_ids");
        for (int i = 0; i < childPickListIdArray.length(); i++) {
            childPickListIds.add(childPickListIdArray.getString(i));
        }

        items = new ArrayList<>();
        // Each entry becomes a PickListItem, which in turn parses its own nested items
        // recursively.
        JSONArray itemArray = json.optJSONArray("pick_list_items");
        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject item = itemArray.getJSONObject(i);
            items.add(new PickListItem(item));
        }
    }

    public List<String> getChildPickListIds() {
        return childPickListIds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentPickListId() {
        return parentPickListId;
    }

    public List<PickListItem> getItems() {
        return items;
    }
}
