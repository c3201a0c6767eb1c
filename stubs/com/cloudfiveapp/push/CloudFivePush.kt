// Stand-in for the CloudFive push client (com.cloudfiveapp:push), which no registry serves.
// It keeps the receiver and the registered user and hands it the messages that arrive; no push
// server is contacted.
package com.cloudfiveapp.push

import android.content.Context
import android.content.Intent

object CloudFivePush {
    private var receiver: PushMessageReceiver? = null
    var registeredUser: String? = null
        private set

    @JvmStatic
    fun configure(context: Context, receiver: PushMessageReceiver, devMode: Boolean) {
        this.receiver = receiver
    }

    @JvmStatic
    fun isConfigured() = receiver != null

    @JvmStatic
    fun register(userIdentifier: String) {
        registeredUser = userIdentifier
    }

    /** A push message arrives: handed to the app's receiver, as the push service does. */
    @JvmStatic
    fun deliver(message: Intent) {
        receiver?.onPushMessageReceived(message)
    }

    @JvmStatic
    fun unregister(userIdentifier: String?) {
        if (registeredUser == userIdentifier) registeredUser = null
    }
}
