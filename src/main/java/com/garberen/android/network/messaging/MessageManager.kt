/*
 * A single shared instance turns message-thread calls into CachedApiRequest fetches, adapting
 * Kotlin lambdas to the listener interface through Listener. Listing and archiving use
 * ThreadsRequest, while marking read uses MarkThreadReadRequest. All three requests name
 * message_threads.json in invalidatedFiles. The success callbacks for mark-read and archive drop
 * the response JSON.
 */
package com.garberen.android.network.messaging

import com.garberen.android.model.MessageThread
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.messages.MarkThreadReadRequest
import org.json.JSONObject

/**
 * The parameters follow the order of CallbackListener.onFailure: status code, message, request,
 * response JSON.
 */
typealias RequestFailure = (Int?, String?, CachedApiRequest?, JSONObject?) -> Unit

/** The resident's message threads: lists them, marks them read and archives them. */
class MessageManager private constructor() {

    /**
     * Bridges a pair of lambdas to CallbackListener so that callers never implement the interface
     * themselves.
     */
    private class Listener(
        private val success: (JSONObject) -> Unit,
        private val failure: RequestFailure
    ) : CachedApiRequest.CallbackListener {
        override fun onSuccess(jsonResult: JSONObject) = success(jsonResult)

        override fun onFailure(statusCode: Int?, message: String?, request: CachedApiRequest?, json: JSONObject?) =
            failure(statusCode, message, request, json)
    }

    private class ThreadsRequest(path: String, method: CachedApiRequest.HttpMethod, listener: CachedApiRequest.CallbackListener) :
        CachedApiRequest(path, method, 0L, listener) {
        init {
            invalidatedFiles = arrayOf("message_threads.json")
        }
    }

    /** The threads, newest first. */
    fun list(success: (List<MessageThread>) -> Unit, failure: RequestFailure) {
        ThreadsRequest("message_threads.json", CachedApiRequest.HttpMethod.GET, Listener({ json ->
            val array = json.getJSONArray("message_threads")
            // Parses every entry of the message_threads array, then orders the threads by
            // MessageThread's own comparison.
            success((0 until array.length()).map { MessageThread(array.getJSONObject(it)) }.sorted())
        }, failure)).fetch()
    }

    fun markRead(thread: MessageThread, success: () -> Unit, failure: RequestFailure) {
        // Throws before any request is made if the thread has no mainMessageId.
        MarkThreadReadRequest(thread.mainMessageId!!, Listener({ success() }, failure)).fetch()
    }

    fun archive(thread: MessageThread, success: () -> Unit, failure: RequestFailure) {
        ThreadsRequest("message_threads/${thread.mainMessageId}/archive.json", CachedApiRequest.HttpMethod.POST,
            Listener({ success() }, failure)).fetch()
    }

    companion object {
        val instance = MessageManager()
    }
}
