/*
 * Links the signed-in user's payments account and stores the resident id that comes back, retrying
 * once after refreshing the Okta tokens when the first call is rejected with 401.
 * linkPaymentsAccount acts only when both tokens are stored and no resident id exists yet, so
 * after an id is saved, later calls do nothing. refreshToken swaps the stored refresh token for
 * new access and refresh tokens and saves both before the retry reads oktaToken again. The JvmName
 * annotation makes Java callers see these functions under TokenRefresher.
 */
@file:JvmName("TokenRefresher")

package com.garberen.android.util

import com.garberen.android.AppPreferences
import com.garberen.android.api.auth.AuthenticationApi
import com.garberen.android.api.auth.linkPaymentsAccountWithToken
import com.garberen.android.oktaauth.OktaTokenApi
import org.json.JSONObject

suspend fun linkPaymentsAccount() {
    if (AppPreferences.authToken != null
        && AppPreferences.oktaToken != null
        && AppPreferences.residentUuid == null) {
        val authApi = AuthenticationApi.api

        val attempt = authApi.linkPaymentsAccountWithToken(AppPreferences.oktaToken!!)
        if (attempt.isSuccessful) {
            val responseJson = JSONObject(attempt.body()?.string())
            // getString throws if the response has no resident_id key.
            val residentId = responseJson.getString("resident_id")

            // An empty id leaves residentUuid null, so the next call tries to link again.
            if (!residentId.isNullOrEmpty()) {
                AppPreferences.residentUuid = residentId
            }
        } else if (attempt.code() == 401) {
            // Only a 401 leads to a refresh, and any other failure ends the call with nothing
            // stored.
            val refreshed = refreshToken()
            if (refreshed) {
                val attempt2 = authApi.linkPaymentsAccountWithToken(AppPreferences.oktaToken!!)
                if (attempt2.isSuccessful) {
                    val responseJson2 = JSONObject(attempt2.body()?.string())
                    val residentId2 = responseJson2.getString("resident_id")

                    if (!residentId2.isNullOrEmpty()) {
                        AppPreferences.residentUuid = residentId2
                    }
                }
            }
        }
    }
}

private suspend fun refreshToken(): Boolean {
    var isSuccessful = false

    val oktaTokenApi = OktaTokenApi.instance

    // Requires a stored refresh token, and the assertion throws when none is present.
    val refreshToken = AppPreferences.oktaRefreshToken!!
    val tokenResponse = oktaTokenApi.requestToken(
        "refresh_token",
        "com.sampleapplication:/",
        "offline_access openid",
        refreshToken,
        "YOUR_OKTA_CLIENT_ID"
    )
    // On failure nothing is saved and false is returned, so the caller skips its retry.
    if (tokenResponse.isSuccessful) {
        isSuccessful = true
        val responseJson = JSONObject(tokenResponse.body()?.string())
        val accessToken = responseJson.getString("access_token")
        val refreshToken = responseJson.getString("refresh_token")

        AppPreferences.oktaToken = accessToken
        AppPreferences.oktaRefreshToken = refreshToken
    }

    return isSuccessful
}
