/*
 * Holds one community feed post, built either locally from a subject, description and body when
 * composing, or from a server JSON object. parseList reads a response's "total" and
 * "community_posts" keys and builds a post from each array element, skipping any element that
 * fails to parse. The JSON constructor parses "created_at" with the application's server date
 * format and sets fromMe by comparing the nested user's id with the current user's id. As a
 * Messagable, a post exposes its server id and the fixed type "CommunityPost".
 */
package com.garberen.android.feed;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.garberen.android.Application;
import com.garberen.android.util.CrashReportingKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityPost implements Messagable {

    private final String avatarUrl;
    private Date createdAt;
    private final boolean fromMe;
    private final String id;
    private final String photoUrl;
    private final String semiAnonymousName;
    private final String subject;
    private final String description;
    private final String body;
    private String mainMessageId;

    public CommunityPost(String subject, String description, String body) {
        id = null;
        semiAnonymousName = null;
        avatarUrl = null;
        photoUrl = null;
        fromMe = true;
        this.subject = subject;
        this.description = description;
        this.body = body;
    }

    /**
     * If "total" is missing or not an integer, the exception fires before the array is read, so
     * the result is an empty list even when "community_posts" is present.
     */
    public static List<CommunityPost> parseList(JSONObject resp) {
        JSONArray communityPostsArray;
        int total = 0;
        try {
            total = resp.getInt("total");
            communityPostsArray = resp.getJSONArray("community_posts");
        } catch (JSONException e) {
            communityPostsArray = new JSONArray();
        }
        List<CommunityPost> communityPosts = new ArrayList<>();
        // Each element is parsed on its own, and a failure is reported and skipped. For example,
        // three entries where the second lacks "subject" give a list of two posts.
        for (int i = 0; i < communityPostsArray.length(); i++) {
            try {
                JSONObject communityPostJson = communityPostsArray.getJSONObject(i);
                communityPosts.add(new CommunityPost(communityPostJson));
            } catch (JSONException e) {
                CrashReportingKt.reportException(e);
                e.printStackTrace();
            }
        }
        return communityPosts;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Minute resolution keeps the text in minutes or larger units rather than seconds. createdAt
     * is only set by the JSON constructor, so this relies on the post having come from the server.
     */
    public String getTimeAgo() {
        return DateUtils.getRelativeTimeSpanString(createdAt.getTime(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public String getDescription() {
        return description;
    }

    public String getBody() {
        return body;
    }

    public String getPostId() {
        return id;
    }

    public String getMainMessageId() { return mainMessageId; }

    public String getSemiAnonymousName() {
        return semiAnonymousName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * False for a null or empty body. Posts built from JSON always have a null body, so this is
     * false for them.
     */
    public boolean hasBody() {
        return !TextUtils.isEmpty(body);
    }

    @Override
    public String getMessagableId() {
        return id;
    }

    @Override
    public String getMessagableType() {
        return "CommunityPost";
    }

    public boolean isFromMe() {
        return fromMe;
    }

    /**
     * Only null counts as having no photo, so an empty string still reports a photo.
     */
    public boolean hasPhoto() {
        return null != photoUrl;
    }

    /**
     * "id", "subject", "description" and "created_at" are required, and a missing one throws
     * JSONException to the caller.
     */
    public CommunityPost(JSONObject communityPostJson) throws JSONException {
        id = communityPostJson.getString("id");
        subject = communityPostJson.getString("subject");
        description = communityPostJson.getString("description");

        // isNull is also true when the key is absent, so optString here only runs when a non-null
        // value exists.
        if (communityPostJson.isNull("main_message_id")) {
            mainMessageId = null;
        } else {
            mainMessageId = communityPostJson.optString("main_message_id");
        }

        SimpleDateFormat sdf = Application.createServerDateFormat();
        // An unparseable date falls back to the current time, so the post reads as just created. A
        // missing key still throws JSONException.
        try {
            createdAt = sdf.parse(communityPostJson.getString("created_at"));
        } catch (ParseException pe) {
            createdAt = new Date();
        }
        String photo = null;
        try {
            // Both an absent key and a JSON null leave photo as null.
            photo = communityPostJson.isNull("photo_url") ? null : communityPostJson.getString("photo_url");
        } catch (JSONException e) {
            // a missing photo leaves photoUrl null
        }
        photoUrl = photo;
        JSONObject user = communityPostJson.optJSONObject("user");
        // With a nested user, its id, name and avatar are required. Without one, the avatar comes
        // from the top level, and optString gives an empty string when that is absent too.
        if (null != user) {
            fromMe = user.getString("id").equals(Application.getInstance().getCurrentUser().getId());
            semiAnonymousName = user.getString("semi_anonymous_name");
            avatarUrl = user.getString("avatar_url");
        } else {
            fromMe = false;
            semiAnonymousName = null;
            avatarUrl = communityPostJson.optString("avatar_url");
        }
        body = null;
    }
}
