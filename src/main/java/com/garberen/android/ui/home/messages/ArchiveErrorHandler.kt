/*
 * Handles a failed archive request for one message thread. It shows a snackbar on MessagesActivity
 * with the server text, or a generic message if there is none, and offers a retry. Its function
 * type lets it be passed as a four-argument error callback.
 */
package com.garberen.android.ui.home.messages

import com.garberen.android.model.MessageThread
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.util.ifNullOrEmpty
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

internal class ArchiveErrorHandler(private val activity: MessagesActivity,
                                   private val thread: MessageThread)
    : (Int?, String?, CachedApiRequest?, JSONObject?) -> Unit {
    override fun invoke(code: Int?, raw: String?, request: CachedApiRequest?, json: JSONObject?) {
        // Show the server's error message if there is one, otherwise a generic message.
        val msg = raw.ifNullOrEmpty(activity.getString(R.string.error_archiving_message_thread))
        val snackbar = activity.makeSnackbar(msg)
        // Retry calls the activity's onMessageThreadArchived again with the same thread.
        snackbar.setAction(R.string.retry) { activity.onMessageThreadArchived(thread) }
        snackbar.show()
        activity.trackSnackbar(snackbar)
    }
}
