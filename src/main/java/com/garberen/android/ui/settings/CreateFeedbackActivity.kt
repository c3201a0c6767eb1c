/*
 * Takes free-text feedback and submits it from the toolbar's submit item. On success it toasts the
 * server's message, or a stock confirmation when there is none, and closes. On failure it toasts
 * the error and keeps the text for another try.
 */
package com.garberen.android.ui.settings

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.garberen.android.api.auth.SubmitFeedbackRequest
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.toastNetworkError
import com.garberen.android.util.toastText
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

/** Sends the user's feedback on the app to the building's portal. */
class CreateFeedbackActivity : BaseActivity() {
    override val trackingName = "Create Feedback"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_feedback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_submit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item goes to the base handling.
        if (item.itemId != R.id.action_submit) return super.onOptionsItemSelected(item)
        val feedback = findViewById<EditText>(R.id.feedbackInput).text.toString().trim()
        // Blank feedback is dropped silently, but the item still counts as handled.
        if (feedback.isEmpty()) return true
        SubmitFeedbackRequest(feedback, object : CachedApiRequest.CallbackListener {
            override fun onSuccess(response: JSONObject) {
                // optString returns an empty string for a missing message key, so ifEmpty covers
                // both a missing and an empty message.
                toastText(response.optString("message").ifEmpty { getString(R.string.msg_feedback_sent) })
                finish()
            }

            override fun onFailure(statusCode: Int?, message: String?, request: CachedApiRequest, response: JSONObject?) {
                // The screen stays open so the user can submit again; each tap sends a new
                // request.
                toastNetworkError(message)
            }
        }).fetch()
        return true
    }
}
