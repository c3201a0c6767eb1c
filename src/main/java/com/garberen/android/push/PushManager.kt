/*
 * Sets up the CloudFive push library with a PushNotifier that handles incoming pushes, and
 * registers or unregisters a user identifier with it. Both calls check isConfigured first and only
 * log when it fails, so before setup, or in builds with pushes disabled, they do nothing else.
 */
package com.garberen.android.push

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.cloudfiveapp.push.CloudFivePush
import com.garberen.android.BuildConfig

@SuppressLint("LogNotTimber")
object PushManager {
    @JvmStatic
    fun initialize(context: Context) {
        val applicationContext = context.applicationContext
        val pushNotifier = PushNotifier(applicationContext)
        CloudFivePush.configure(context.applicationContext, pushNotifier, "false" == "true")
    }

    /**
     * True only when the library reports it is configured and the build flag PUSH_DISABLED is off.
     */
    private fun isConfigured() = CloudFivePush.isConfigured() && !BuildConfig.PUSH_DISABLED

    @JvmStatic
    fun register(userIdentifier: String) {
        if (isConfigured()) {
            Log.i("VB/PushManager", "Registering for CloudFive as $userIdentifier")
            CloudFivePush.register(userIdentifier)
        } else {
            Log.i("VB/PushManager", "Not registering CloudFive since it is not configured.")
        }
    }

    @JvmStatic
    fun unregister(userIdentifier: String?) {
        if (isConfigured()) {
            Log.i("VB/PushManager", "Unregistering from CloudFive as $userIdentifier")
            CloudFivePush.unregister(userIdentifier)
        } else {
            Log.i("VB/PushManager", "Not unregistering CloudFive since it is not configured.")
        }
    }
}
