/*
 * Shows one message thread and lets the user reply to it. onCreate reads either a serialized
 * MessageThread or a message id from the intent extras, which the companion factories put there. A
 * thread that has a main message id is fetched again from the network with the cache bypassed; a
 * thread without one is shown as it is. bindThread fills the adapter, the title and the reply
 * controls, and connects them to sendMessage. sendMessage picks one of three reply requests, based
 * on whether the thread has an id and on its messagable type. A reply to an existing thread
 * appends the returned message, while a first reply to a post or maintenance request rebinds the
 * whole thread the server returns.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.model.Message
import com.garberen.android.model.MessageThread
import com.garberen.android.feed.CommunityPost
import com.garberen.android.feed.MaintenanceRequestMessagable
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.SnackbarErrorListener
import com.garberen.android.network.community.ReplyToCommunityPost
import com.garberen.android.network.maintenance.MaintenanceReplyRequest
import com.garberen.android.network.messages.GetMessageThreadRequest
import com.garberen.android.network.messages.MarkThreadReadRequest
import com.garberen.android.network.messages.ReplyToMessageRequest
import com.garberen.android.ui.messages.adapter.MessagesAdapter
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.captureMessage
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_message_thread.*
import org.json.JSONObject

class MessageThreadActivity : BaseActivity() {
    /**
     * Created with the activity and shared by bindThread, the reply success callback and
     * scrollToBottom, so rebinding replaces its contents instead of creating a new adapter.
     */
    private val adapter = MessagesAdapter()

    override val trackingName = "Message Thread"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_thread)
        basicToolbar.setTitle(R.string.title_activity_message_thread_new_message)
        basicToolbar.setNavigationOnClickListener { onBackPressed() }
        messagesRecycler.adapter = adapter
        // When the recycler's bottom edge moves up, for example from 1800 to 1100 because the soft
        // keyboard shrinks the window, the view jumps to the last message. The 100 ms delay lets
        // the new layout settle before the scroll starts.
        messagesRecycler.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                messagesRecycler.postDelayed({ scrollToBottom() }, 100)
            }
        }

        val extras = intent.extras
        // With no extras there is nothing to load, so the case is reported and the screen closes.
        if (extras == null || extras.isEmpty) {
            captureMessage("MessageThreadActivity received no extras")
            finish()
            return
        }

        // The safe cast yields null both for a missing key and for a value of the wrong type, so
        // either case falls through to the messageId branch.
        val messageThread: MessageThread? = extras.getSerializable("messageThread") as? MessageThread
        val messageId = extras.getString("messageId")

        // Precedence: a passed thread with an id is reloaded fresh by that id, and a passed thread
        // without an id is bound directly. Otherwise a bare message id is loaded, and with neither
        // the activity closes silently.
        if (messageThread != null) {
            val mainMessageId = messageThread.mainMessageId
            if (mainMessageId != null) {
                loadThread(mainMessageId)
            } else {
                bindThread(messageThread)
            }
        } else if (messageId != null) {
            loadThread(messageId)
        } else {
            finish()
            return
        }
    }

    /**
     * May run more than once, on load and after a first reply to a messagable. Each run reassigns
     * the send listeners, and those listeners capture this messageThread, so later replies go to
     * the thread most recently bound.
     */
    private fun bindThread(messageThread: MessageThread) {
        val threadId = messageThread.mainMessageId
        val messagable = messageThread.messagable

        adapter.setMessages(messageThread.messages, messagable)

        // set title
        val toolbarTitle = messageThread.semiAnonymousName
                ?: getString(R.string.title_activity_message_thread_new_message)
        basicToolbar.title = toolbarTitle

        // The reply controls are visible only when the thread allows replies and the current user
        // has the "two_way_messaging" feature; otherwise a notice replaces them.
        if (!messageThread.canReply || !Application.getInstance().currentUser.hasFeature("two_way_messaging")) {
            replyEditText.visibility = View.GONE
            sendButton.visibility = View.GONE
            cannotReplyText.visibility = View.VISIBLE
        } else {
            replyEditText.visibility = View.VISIBLE
            sendButton.visibility = View.VISIBLE
            cannotReplyText.visibility = View.GONE
        }

        if (messageThread.canReply) {
            if (threadId == null) {
                // this only happens for Messagables, like CommunityPost and MaintenanceRequest
                replyEditText.setHint(R.string.hint_start_conversation_directly)
            } else {
                replyEditText.hint = ""
            }

            // set up field for sending reply and button for sending reply
            replyEditText.setOnEditorActionListener { _, _, event ->
                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    val replyText = replyText
                    // TextUtils.isEmpty rejects only the empty string, so whitespace-only text is
                    // still sent.
                    if (!TextUtils.isEmpty(replyText)) {
                        sendMessage(messageThread, replyText)
                        clearReplyField()
                        return@setOnEditorActionListener true
                    }
                }

                false
            }
            sendButton.setOnClickListener {
                val replyText = replyText
                if (!TextUtils.isEmpty(replyText)) {
                    sendMessage(messageThread, replyText)
                    clearReplyField()
                }
            }
        }

        scrollToBottom()
    }

    /**
     * Looks the field up by id on each read and returns its current text, never null.
     */
    private val replyText: String
        get() {
            val replyEditText = findViewById<EditText>(R.id.replyEditText)
            return replyEditText.text.toString()
        }

    private fun sendMessage(messageThread: MessageThread, replyText: String) {
        // close the keyboard
        val currentFocus = currentFocus
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }

        val threadId = messageThread.mainMessageId
        // A null id means no conversation exists yet. The type string chooses the endpoint and the
        // matching cast, so a mismatch between the string and the object throws
        // ClassCastException.
        if (threadId == null) {
            when (messageThread.messagableType) {
                "CommunityPost" -> {
                    val post = messageThread.messagable as CommunityPost
                    ReplyToCommunityPost(post, replyText, object : SnackbarErrorListener(coordinatorLayout) {
                        override fun onSuccess(jsonResult: JSONObject) {
                            AppPreferences.residentRepliedCommunityPost = true
                            val threadJson = jsonResult.getJSONObject("message_thread")
                            // The server answers with the full new thread, which is bound in place
                            // of the messagable-only thread.
                            val thread = MessageThread(threadJson)
                            bindThread(thread)
                        }
                    }).fetch()
                }
                "MaintenanceRequest" -> {
                    val request = messageThread.messagable as MaintenanceRequestMessagable
                    MaintenanceReplyRequest(request.messagableId, replyText, object : SnackbarErrorListener(coordinatorLayout) {
                        override fun onSuccess(jsonResult: JSONObject) {
                            val threadJson = jsonResult.getJSONObject("message_thread")
                            val thread = MessageThread(threadJson)
                            bindThread(thread)
                        }
                    }).fetch()
                }
                else -> captureMessage("Unknown messagable type " + messageThread.messagableType, "error")
            }
        } else {
            // In an existing thread, only the single returned message is appended rather than the
            // whole thread being rebound.
            ReplyToMessageRequest(messageThread, replyText, object : SnackbarErrorListener(coordinatorLayout) {
                override fun onSuccess(jsonResult: JSONObject) {
                    AppPreferences.residentRepliedMessage = true

                    val messageJson = jsonResult.getJSONObject("message")
                    val message = Message(messageJson)
                    adapter.addMessage(message)
                    scrollToBottom()
                }
            }).fetch()
        }
    }

    /**
     * Called right after a request is dispatched, before its result arrives, so the typed text is
     * gone even if the request then fails.
     */
    private fun clearReplyField() {
        replyEditText.setText("")
    }

    private fun scrollToBottom() {
        // The last index is the count minus one: with 5 messages it scrolls to 4, and with an
        // empty adapter -1 returns early.
        val position = adapter.itemCount - 1
        if (position < 0) return
        messagesRecycler.smoothScrollToPosition(position)
    }

    private fun loadThread(messageId: String) {
        val request = GetMessageThreadRequest(messageId, object : CachedApiRequest.CallbackListener {
            override fun onSuccess(jsonResult: JSONObject) {
                val messageThreadJson = jsonResult.getJSONObject("message_thread")

                // The thread is bound before it is marked read, so the screen fills regardless of
                // the mark request's outcome.
                val messageThread = MessageThread(messageThreadJson)
                bindThread(messageThread)

                if (!messageThread.read) {
                    // The local unread counter drops by one only once the mark-read request calls
                    // back.
                    MarkThreadReadRequest.mark(messageThread.mainMessageId!!) {
                        val currentUser = Application.getInstance().currentUser
                        currentUser.unreadMessageCount = currentUser.unreadMessageCount - 1
                    }
                }
            }

            // Shows an indefinite snackbar whose retry fetches the same request object again,
            // keeping its callback and cache setting.
            override fun onFailure(code: Int?, message: String?, request: CachedApiRequest, errorJson: JSONObject?) {
                Snackbar
                        .make(coordinatorLayout, R.string.error_getting_message_thread, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry) { request.fetch() }
                        .setActionTextColor(ContextCompat.getColor(this@MessageThreadActivity, android.R.color.white))
                        .show()
            }
        })

        // The cache is bypassed so the thread shows its latest messages and read state rather than
        // a stored copy.
        request.bypassCache()
        request.fetch()
    }

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads with getSerializable and
         * getString.
         */
        fun createThreadIntent(context: Context, messageThread: MessageThread): Intent {
            return Intent(context, MessageThreadActivity::class.java)
                    .putExtra("messageThread", messageThread)
        }

        fun createIdIntent(context: Context, messageId: String): Intent {
            return Intent(context, MessageThreadActivity::class.java)
                    .putExtra("messageId", messageId)
        }
    }
}
