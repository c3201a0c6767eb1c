/*
 * A serializable tree node for one pick-list choice, parsed recursively from JSON. Every level
 * must carry a "pick_list_items" array, and leaves carry an empty one, so hasChildren is false for
 * them.
 */
package com.garberen.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickListItem implements Serializable {

    private final String id;
    private final String name;
    private final List<PickListItem> children;

    PickListItem(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        children = new ArrayList<>();
        // A missing array at any depth throws JSONException, which propagates up through every
        // enclosing constructor.
        JSONArray childrenArray = json.getJSONArray("pick_list_items");
        for (int i = 0; i < childrenArray.length(); i++) {
            JSONObject child = childrenArray.getJSONObject(i);
            children.add(new PickListItem(child));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PickListItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
