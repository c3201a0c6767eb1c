/*
 * Shows notification choices as radio buttons whose tags hold the preference strings, and checks
 * the one matching the current user. Each new choice is sent to the server right away. The user's
 * stored preference changes only after the server accepts it; on failure the check moves back to
 * the stored value.
 */
package com.garberen.android.ui.settings

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.garberen.android.Application
import com.garberen.android.api.auth.UpdateNotificationPreferenceRequest
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

/** The user's notification preference, saved on the server as it is chosen. */
class NotificationSettingsActivity : BaseActivity() {
    override val trackingName = "Notification Settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        val choices = findViewById<RadioGroup>(R.id.notificationPreferenceGroup)
        val current = Application.getInstance().currentUser?.notificationPreference
        // Every child of the group is cast to RadioButton. A null or unmatched current preference
        // leaves all of them unchecked.
        for (i in 0 until choices.childCount) {
            val choice = choices.getChildAt(i) as RadioButton
            choice.isChecked = choice.tag == current
        }
        choices.setOnCheckedChangeListener { group, checkedId ->
            val preference = group.findViewById<RadioButton>(checkedId).tag as String
            // Choosing the stored value again sends nothing. This includes the rollback in
            // onFailure below, whose change event stops here instead of resending.
            if (preference == Application.getInstance().currentUser?.notificationPreference) return@setOnCheckedChangeListener
            UpdateNotificationPreferenceRequest(preference, object : CachedApiRequest.CallbackListener {
                override fun onSuccess(response: JSONObject) {
                    Application.getInstance().currentUser?.notificationPreference = preference
                }

                override fun onFailure(statusCode: Int?, message: String?, request: CachedApiRequest, response: JSONObject?) {
                    toastNetworkError(message)
                    // Finds the button whose tag is the still-stored preference and re-checks it,
                    // undoing the failed choice on screen.
                    choices.findViewWithTag<RadioButton>(Application.getInstance().currentUser?.notificationPreference)?.isChecked = true
                }
            }).fetch()
        }
    }
}
