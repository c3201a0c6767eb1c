/*
 * Posts reply text to a thread at message_threads/reply.json, keyed by the thread's main message
 * id. It also lists that thread's GET path in invalidatedFiles, matching the path that
 * GetMessageThreadRequest uses.
 */
package com.garberen.android.network.messages;

import com.garberen.android.model.MessageThread;
import com.garberen.android.network.CachedApiRequest;

import org.json.JSONException;

public class ReplyToMessageRequest extends CachedApiRequest {

    private final MessageThread message;
    private final String replyText;

    public ReplyToMessageRequest(MessageThread message, String replyText, CallbackListener listener) {
        super("message_threads/reply.json", HttpMethod.POST, 0L, listener);

        this.message = message;
        this.replyText = replyText;
        populateParams();

        // invalidate current thread cache
        if (message.getMainMessageId() != null)
            invalidatedFiles = new String[]{"message_threads/" + message.getMainMessageId() + ".json"};
    }

    private void populateParams() {
        try {
            jsonParams.put("message_id", message.getMainMessageId());
            jsonParams.put("reply_text", replyText);
        } catch (JSONException e) {
            throw new RuntimeException("Bad json parameters");
        }
    }

}
