/*
 * Posts a mark-read for one message thread through CachedApiRequest. mark builds and fetches it,
 * running onDone on success and doing nothing on failure.
 */
package com.garberen.android.network.messages

import com.garberen.android.network.CachedApiRequest
import org.json.JSONObject

/** Marks a message thread read. */
class MarkThreadReadRequest(id: String, listener: CachedApiRequest.CallbackListener) :
    CachedApiRequest("message_threads/$id/mark_read.json", CachedApiRequest.HttpMethod.POST, 0L, listener) {
    init {
        // Names message_threads.json, the same path MessageManager lists threads from.
        invalidatedFiles = arrayOf("message_threads.json")
    }

    companion object {
        fun mark(id: String, onDone: () -> Unit) = MarkThreadReadRequest(id, object : CachedApiRequest.CallbackListener {
            override fun onSuccess(jsonResult: JSONObject) = onDone()

            override fun onFailure(statusCode: Int?, message: String?, request: CachedApiRequest?, json: JSONObject?) {}
        }).fetch()
    }
}
