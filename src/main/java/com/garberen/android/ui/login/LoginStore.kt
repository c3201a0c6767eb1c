package com.garberen.android.ui.login

import android.content.Context
import androidx.core.content.edit

/**
 * Keeps the ids of the user, or of the user request, that the sign-in is for.
 */
class LoginStore(context: Context) {
    /**
     * Private to the app. The values last across restarts until they are set again.
     */
    private val preferences = context.getSharedPreferences("login_store", Context.MODE_PRIVATE)

    var userId: String?
        get() = preferences.getString("user_id", null)
        set(value) = preferences.edit { putString("user_id", value) }

    var userRequestId: String?
        get() = preferences.getString("user_request_id", null)
        set(value) = preferences.edit { putString("user_request_id", value) }
}
