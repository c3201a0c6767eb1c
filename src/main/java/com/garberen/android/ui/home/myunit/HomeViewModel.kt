/*
 * Drives the home screen by holding a HomeViewState in LiveData, seeded with the application's
 * current user. Its coroutines run in viewModelScope, call UserApi and turn each outcome into a
 * new state. Refreshing the user also updates the session and the stored branding. The cache
 * update refreshes the session behind a blocking dialog and then restarts the process. A 401 from
 * either user fetch replaces the whole state with a logout-only state, while the terms check only
 * opens the terms screen.
 */
package com.garberen.android.ui.home.myunit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.auth.UserApi
import com.garberen.android.ui.termsandcondition.TermsActivity
import com.garberen.android.util.AppVersionUtils
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonFactory
import com.garberen.android.util.errorMessage
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException

class HomeViewModel(
    private val userApi: UserApi,
    private val branding: Branding
) : ViewModel() {

    /**
     * Only this class writes to it, and getState hands out the read-only view.
     */
    private val state = MutableLiveData<HomeViewState>()

    init {
        val user = Application.getInstance().currentUser
        state.value = HomeViewState(user = user)
    }

    fun getState(): LiveData<HomeViewState> = state

    fun refreshCurrentUser() {
        // Marks loading on a copy, so the shown user and any error stay visible during the fetch.
        state.postValue(state.value?.copy(isLoading = true))
        viewModelScope.launch {
            var shouldPromptShapeshifter = false
            // Only the network call itself is guarded against IOException
            val response = try {
                userApi.getCurrentUserWithoutHeader()
            } catch (e: IOException) {
                state.postValue(
                    state.value?.copy(
                        isLoading = false,
                        error = HomeViewState.HomeViewStateError.MessageError(null)
                    )
                )
                return@launch
            }
            val responseBody = response.body()
            if (!response.isSuccessful || responseBody == null) {
                if (response.code() == 401) {
                    // This is a fresh state rather than a copy, so the user is dropped and
                    // isLoading falls back to false.
                    state.postValue(HomeViewState(shouldLogout = true))
                    return@launch
                } else {
                    // Any other failure, including a success code with no body, keeps the current
                    // state and shows the server's error message.
                    state.postValue(
                        state.value?.copy(
                            isLoading = false,
                            error = HomeViewState.HomeViewStateError.MessageError(response.errorMessage())
                        )
                    )
                    return@launch
                }
            }
            val json = JSONObject(responseBody.string())
            Application.getInstance().updateSession(json)
            // When branding is present it is parsed with Gson and saved. When it is absent, the
            // stored branding is cleared.
            if (json.has("branding")) {
                val brandingData = json.getString("branding")
                branding.saveBuildingBranding(
                    GsonFactory.gson.fromJson(brandingData, BrandingTypeToken().type)
                )
                // Example: shapeshifter true, launcher disabled and building activity true give
                // true. Every other combination gives false.
                shouldPromptShapeshifter = branding.isShapeshifter &&
                        !branding.isBuildingLauncherEnabled &&
                        branding.hasBuildingActivity
                // The logo is downloaded only when the file is missing, so an existing file is not
                // refreshed here.
                if (!branding.colorLogoFile.exists()) {
                    branding.downloadColorLogo()
                }
            } else {
                branding.clearBranding()
            }
            // This fresh state clears isLoading and any earlier error, and it reads currentUser
            // again after updateSession.
            state.postValue(
                HomeViewState(
                    user = Application.getInstance().currentUser,
                    shouldPromptShapeshifter = shouldPromptShapeshifter
                )
            )
            AppPreferences.appVersion = AppVersionUtils.getVersionCode(Application.getAppContext()).toString()
        }
    }

    /**
     * Shows a non-cancelable progress dialog before launching. Each exit path of the coroutine
     * cancels it before posting state or showing the restart dialog.
     */
    fun updateCache(context: Activity) {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Updating cached files")
        progressDialog.setMessage("Application is updating, please wait...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        viewModelScope.launch {
            // Only the network call itself is guarded against IOException
            val response = try {
                userApi.getCurrentUserWithoutHeader()
            } catch (e: IOException) {
                progressDialog.cancel()
                state.postValue(
                    state.value?.copy(
                        isLoading = false,
                        error = HomeViewState.HomeViewStateError.MessageError(null)
                    )
                )
                return@launch
            }
            val responseBody = response.body()
            if (!response.isSuccessful || responseBody == null) {
                progressDialog.cancel()
                if (response.code() == 401) {
                    state.postValue(HomeViewState(shouldLogout = true))
                    return@launch
                } else {
                    // Unlike refreshCurrentUser, this error copy leaves isLoading as it was.
                    state.postValue(
                        state.value?.copy(
                            error = HomeViewState.HomeViewStateError.MessageError(response.errorMessage())
                        )
                    )
                    return@launch
                }
            }
            val json = JSONObject(responseBody.string())
            Application.getInstance().updateSession(json)
            AppPreferences.appVersion = AppVersionUtils.getVersionCode(context).toString()
            progressDialog.cancel()

            val alertDialogBuilder = MaterialAlertDialogBuilder(context)
            alertDialogBuilder.setTitle("App Restart Required")
            alertDialogBuilder.setMessage("As part of this update we need to restart your app.  We\u2019ll be right back!")
            // Because the dialog cannot be cancelled, OK is the only way out, and it always leads
            // to restartApp.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ -> restartApp(context) }
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }

    /**
     * Does nothing on a network error, a failed response or a missing has_signed_latest_terms key.
     * The terms screen opens only when that key is present and false.
     */
    fun updateTermsAndCondition(context: Activity, id: String) {
        viewModelScope.launch {
            val response = try {
                userApi.getTermsAndConditions(id)
            } catch (e: IOException) {
                return@launch
            }
            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null) {

                val json = JSONObject(responseBody.string())
                if (json.has("has_signed_latest_terms") && !json.getBoolean("has_signed_latest_terms"))
                    context.startActivity(Intent(context, TermsActivity::class.java))
            }
        }
    }

    /**
     * Starts HomeScreenActivity in a new task that clears the old one, then ends the process with
     * status 0. The start must come first, because exit never returns.
     */
    private fun restartApp(activity: Activity) {
        val intent = Intent(activity, HomeScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        Runtime.getRuntime().exit(0)
    }
}
