/*
 * Builds the HTTP header maps that identify the app, device, building and user on API requests.
 * Device model and OS release are read once, when the object is first used. App name, building id
 * and token are read fresh from Application and AppPreferences on every access. buildHeaders
 * returns the full set and leaves out the token header when no token is stored. getAuthHeaders
 * returns only four headers and keeps an empty token.
 */
package com.garberen.android.network

import android.os.Build
import com.garberen.android.AppPreferences
import com.garberen.android.Application

object DoormanHeaders {

    /**
     * Read once at object initialization; a null from Build becomes an empty string.
     */
    private val deviceModel: String = Build.MODEL ?: ""
    private val deviceRelease: String = Build.VERSION.RELEASE ?: ""

    val appName: String
        get() = Application.getInstance().appNameHeader

    val buildingId: String
        get() = AppPreferences.residentAppBuildingId ?: ""

    /**
     * Empty when no token is stored; buildHeaders checks this to decide whether to send the token
     * header.
     */
    val token: String
        get() = AppPreferences.authToken ?: ""

    @JvmStatic
    fun buildHeaders(): Map<String, String> {
        val headers = mutableMapOf(
            "X-Mobile-Doorman-Token" to token,
            "X-Mobile-Doorman-Api-Version" to "11",
            "X-Mobile-Doorman-Domain" to appName,
            "X-Mobile-Doorman-Resident-App-Building-Id" to buildingId,
            "X-Mobile-Doorman-App-Version" to "4.4",
            "X-Mobile-Doorman-App-Build-Number" to "34",
            "X-Mobile-Doorman-Device-Name" to deviceModel,
            "X-Mobile-Doorman-Device-Platform" to "Android",
            "X-Mobile-Doorman-Device-Version" to deviceRelease,
        )

        // The literal always builds all nine headers, so a user with a null authToken ends up with
        // eight.
        if (token.isEmpty()) {
            headers.remove("X-Mobile-Doorman-Token")
        }

        return headers
    }

    fun getAuthHeaders(): Map<String, String> {
        return mapOf(
            "X-Mobile-Doorman-Token" to token,
            "X-Mobile-Doorman-Api-Version" to "11",
            "X-Mobile-Doorman-Domain" to appName,
            "X-Mobile-Doorman-Resident-App-Building-Id" to buildingId,
        )
    }
}
