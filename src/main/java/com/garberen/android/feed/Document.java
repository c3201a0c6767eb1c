/*
 * Wraps a document feed item parsed from JSON and exposes its file URL and title. The constructor
 * requires "id", "title", "file_url" and "messagable_type", and rejects any object whose type is
 * not "Document" by throwing JSONException.
 */
package com.garberen.android.feed;

import org.json.JSONException;
import org.json.JSONObject;

public class Document implements Messagable {

    private final String id;
    private final String title;
    private final String fileUrl;

    public Document(JSONObject documentJson) throws JSONException {
        id = documentJson.getString("id");
        title = documentJson.getString("title");
        fileUrl = documentJson.getString("file_url");
        String messagableType = documentJson.getString("messagable_type");
        // The comparison is exact and case-sensitive, so "document" is rejected.
        if (!messagableType.equals("Document")) {
            throw new JSONException("messagable_type is not 'Document'");
        }
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getMessagableId() {
        return id;
    }

    @Override
    public String getMessagableType() {
        return "Document";
    }
}
