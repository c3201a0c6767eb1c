/*
 * Holds one conversation message parsed from JSON: its body, its creation time and whether the
 * current user sent it. The constructor requires "id", "subject", "body", "created_at" and
 * "from_me", and an unparseable date throws ParseException. Natural ordering is by creation time,
 * so sorting a list puts the oldest message first.
 */
package com.garberen.android.model;

import com.garberen.android.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message> {

    private final Date createdAt;
    private final boolean fromMe;
    private final String body;

    public Message(JSONObject jObj) throws ParseException, JSONException {
        jObj.getString("id");
        jObj.getString("subject");
        body = jObj.getString("body");
        String createdAtString = jObj.getString("created_at");
        SimpleDateFormat sdf = Application.createServerDateFormat();
        fromMe = jObj.getBoolean("from_me");
        createdAt = sdf.parse(createdAtString);
    }

    @Override
    public int compareTo(Message another) {
        return createdAt.compareTo(another.createdAt);
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isFromMe() {
        return fromMe;
    }
}
