/*
 * Lets the user write a message to management and, on submit, POSTs it as a new thread. The
 * server's reply is read as a MessageThread, MessageThreadActivity opens on it, and this screen
 * closes. An optional lease renewal offer id is put in the launching intent by createIntent, read
 * back at submit time, and sent with the body when present.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.garberen.android.AppPreferences
import com.garberen.android.model.MessageThread
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.SnackbarErrorListener
import com.garberen.android.util.BaseActivity
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

/** A new message to the building's management (about a lease renewal offer, when one is given): it starts a thread. */
class NewMessageActivity : BaseActivity() {
    override val trackingName = "New Message"

    private class NewMessageRequest(body: String, leaseRenewalOfferId: String?, listener: CachedApiRequest.CallbackListener) :
        CachedApiRequest("message_threads.json", CachedApiRequest.HttpMethod.POST, 0L, listener) {
        init {
            // Names the same file the request posts to.
            invalidatedFiles = arrayOf("message_threads.json")
            jsonParams.put("body", body)
            // putOpt skips a null value, so a message with no offer sends no
            // lease_renewal_offer_id key at all.
            jsonParams.putOpt("lease_renewal_offer_id", leaseRenewalOfferId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_submit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.action_submit) {
            val body = findViewById<EditText>(R.id.newMessageBody).text.toString().trim()
            // Blank or whitespace-only text sends nothing, but the item still counts as handled.
            if (body.isEmpty()) return true
            // getStringExtra gives null when the screen was opened without an offer id.
            NewMessageRequest(body, intent.getStringExtra(EXTRA_LEASE_RENEWAL_OFFER_ID),
                object : SnackbarErrorListener(findViewById(R.id.newMessageBody)) {
                    override fun onSuccess(jsonResult: JSONObject) {
                        // Set only inside onSuccess, after the server has accepted the message.
                        AppPreferences.residentMessagedMgt = true
                        // getJSONObject throws if the response has no message_thread object.
                        val thread = MessageThread(jsonResult.getJSONObject("message_thread"))
                        startActivity(MessageThreadActivity.createThreadIntent(this@NewMessageActivity, thread))
                        // Finishing after starting the thread screen means Back from the thread
                        // does not return to this form.
                        finish()
                    }
                }).fetch()
        }
        // Every item reports handled here, not only Up and submit.
        return true
    }

    companion object {
        private const val EXTRA_LEASE_RENEWAL_OFFER_ID = "EXTRA_LEASE_RENEWAL_OFFER_ID"

        /**
         * With the default null, the stored extra is null and getStringExtra reads null later, so
         * no offer id is sent.
         */
        fun createIntent(context: Context, existingLeaseRenewalOfferId: String? = null): Intent =
            Intent(context, NewMessageActivity::class.java).putExtra(EXTRA_LEASE_RENEWAL_OFFER_ID, existingLeaseRenewalOfferId)
    }
}
