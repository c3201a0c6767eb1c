/*
 * Fetches one message thread by id with a GET to message_threads/<id>.json, the same path
 * ReplyToMessageRequest invalidates.
 */
package com.garberen.android.network.messages;

import com.garberen.android.network.CachedApiRequest;

public class GetMessageThreadRequest extends CachedApiRequest {

    public GetMessageThreadRequest(String id, CallbackListener listener) {
        super("message_threads/" + id + ".json", HttpMethod.GET,  listener);
    }
}
