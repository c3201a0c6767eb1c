// Stand-in for the CloudFive push client (com.cloudfiveapp:push), which no registry serves.
// It keeps the receiver and the registered user; no push server is contacted.
package com.cloudfiveapp.push

import android.content.Context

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

    @JvmStatic
    fun unregister(userIdentifier: String?) {
        if (registeredUser == userIdentifier) registeredUser = null
    }
}
