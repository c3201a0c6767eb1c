/*
 * Runs the login screens as a step machine held in one LiveData of AuthenticateViewState, which
 * the UI observes. The user starts at phone or email entry; a contact lookup, or the fuller
 * details form, finds a user id and moves to code entry, where the activation code registers the
 * account. Registration or email sign-in either signs in at once or, when the returned user has
 * buildings, stops at a property picker; the chosen building then re-fetches the user with the
 * kept token. Lookups store the user and request ids in loginStore, the building list and token
 * stay in fields, and each finished step saves or clears building branding.
 */
package com.garberen.android.ui.login

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.auth.AuthenticationApi
import com.garberen.android.api.auth.AvailableBuilding
import com.garberen.android.api.auth.UserApi
import com.garberen.android.api.auth.UserLookupResponse
import com.garberen.android.api.auth.lookupByContactInfo
import com.garberen.android.api.auth.lookupUserByDetails
import com.garberen.android.api.auth.registerAccount
import com.garberen.android.model.BuildingBranding
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonFactory
import com.garberen.android.util.errorMessage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AuthenticateViewModel(
    private val branding: Branding,
    private val loginStore: LoginStore
): ViewModel() {
    /**
     * Custom getters, so each call reads the api object again instead of holding one fetched at
     * construction.
     */
    private val authService get() = AuthenticationApi.api
    private val userService get() = UserApi.api

    /**
     * Filled only by the contact lookup in onPhoneEmailEntryNext, then copied into later states so
     * the details form can tell whether a building must be chosen.
     */
    private var buildings: List<AvailableBuilding>? = null
    /**
     * Set only by showPropertyPicker and read by onPropertyPickerSelect, so the picker must be
     * shown before a building is selected.
     */
    private var authToken: String? = null
    /**
     * Seeded with PHONE_ENTRY so that getState observers and goBack always find a step on first
     * read.
     */
    private val state = MutableLiveData<AuthenticateViewState>().apply {
        value = AuthenticateViewState(
            animate = false,
            step = AuthenticateViewState.AuthenticateStep.PHONE_ENTRY
        )
    }

    fun getState(): LiveData<AuthenticateViewState> {
        return state
    }

    private fun showError(message: String?) {
        // Copies the current state so the step stays the same, and re-attaches the stored building
        // list. A null message still yields a MessageError, which is what the IOException handlers
        // pass.
        state.postValue(state.value?.copy(
            loading = false,
            error = AuthenticateViewState.ViewError.MessageError(message),
            buildings = this.buildings
        ))
    }

    private fun showLoading() {
        // Clears any earlier error so a stale message is not shown while the request runs.
        state.postValue(state.value?.copy(
            loading = true,
            error = AuthenticateViewState.ViewError.NoError,
            animate = false
        ))
    }

    private fun hasBuildings(currentUserJsonObject: JSONObject): Boolean {
        // getJSONArray throws when the key is absent, so every response passed here must carry a
        // buildings array, even an empty one.
        val buildings = currentUserJsonObject.getJSONArray("buildings")
        return buildings.length() > 0
    }

    private fun showPropertyPicker(currentUserJsonObject: JSONObject) {
        // Branding is cleared because no building is chosen yet; it is set again once the user
        // picks one.
        branding.clearBranding()

        authToken = currentUserJsonObject.getString("token")

        val buildings = currentUserJsonObject.getJSONArray("buildings")
        val buildingList = GsonFactory.gson.fromJson<List<AvailableBuilding>>(
            buildings.toString(), object: TypeToken<List<AvailableBuilding>>() {}.type)

        // A fresh state rather than a copy, so only animate, the parsed list and the step are set
        // here.
        state.postValue(AuthenticateViewState(
            animate = true,
            buildings = buildingList,
            step = AuthenticateViewState.AuthenticateStep.PROPERTY_PICKER
        ))
    }

    fun onPropertyPickerSelect(residentAppBuildingId: String) {
        // Stored before the request, so the choice stays saved even when the user fetch below
        // fails.
        AppPreferences.residentAppBuildingId = residentAppBuildingId

        viewModelScope.launch {
            val response = try {
                // requireNotNull throws IllegalArgumentException, which the IOException handler
                // does not catch.
                userService.getCurrentUser(requireNotNull(authToken) {
                    "authToken must not be null when calling onPropertyPickerSelect"
                })
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                showError(response.errorMessage())
                return@launch
            }
            val currentUserJson = JSONObject(body.string())
            // The token is kept in preferences only after the user fetch succeeds.
            AppPreferences.authToken = authToken
            Application.getInstance().updateSession(currentUserJson)

            if (currentUserJson.has("branding")) {
                val buildingBranding = GsonFactory.gson.fromJson<BuildingBranding>(
                    currentUserJson.getString("branding"),
                    object: TypeToken<BuildingBranding>() {}.type)
                branding.saveBuildingBranding(buildingBranding)
                branding.downloadColorLogo()
            } else {
                branding.clearBranding()
            }
            state.postValue(AuthenticateViewState(
                step = AuthenticateViewState.AuthenticateStep.SIGNED_IN
            ))
        }
    }

    fun backToPhoneEntry() {
        state.postValue(AuthenticateViewState(
            animate = true,
            buildings = this.buildings,
            step = AuthenticateViewState.AuthenticateStep.PHONE_ENTRY
        ))
    }

    private suspend fun handleUserFound(lookupResponse: UserLookupResponse) {
        withContext(Dispatchers.IO) {
            // Callers only pass a successful lookup, so this guard holds on every shown path.
            if (!lookupResponse.success) throw IllegalArgumentException("UserLookupResponse must be a success when calling this method")

            // onCodeEntryNext later sends this id to registerAccount.
            loginStore.userId = lookupResponse.userId

            val newState = AuthenticateViewState(
                animate = true,
                step = AuthenticateViewState.AuthenticateStep.CODE_ENTRY
            )
            val buildingBranding = lookupResponse.buildingBranding
            if (buildingBranding != null) {
                branding.saveBuildingBranding(buildingBranding)
                branding.downloadColorLogo()
            } else {
                branding.clearBranding()
            }
            state.postValue(newState)
        }
    }

    /**
     * Attempt to transition to previous state in the authentication process.
     *
     * @return       `true` if the state was switched to a new one, `false`
     * otherwise.
     */
    fun goBack(): Boolean {
        return when (state.value?.step) {
            // Go back to the first screen.
            AuthenticateViewState.AuthenticateStep.CODE_ENTRY,
            AuthenticateViewState.AuthenticateStep.MORE_INFO_ENTRY,
            AuthenticateViewState.AuthenticateStep.UNABLE_TO_FIND_USER,
            AuthenticateViewState.AuthenticateStep.EMAIL_LOGIN,
            AuthenticateViewState.AuthenticateStep.PROPERTY_PICKER -> {
                // Each of these steps returns to the start rather than to the step before it, and
                // keeps the stored building list.
                state.postValue(AuthenticateViewState(
                    animate = true,
                    buildings = this.buildings,
                    step = AuthenticateViewState.AuthenticateStep.PHONE_ENTRY
                ))
                true
            }
            AuthenticateViewState.AuthenticateStep.PHONE_ENTRY,
            AuthenticateViewState.AuthenticateStep.SIGNED_IN,
            null -> false
        }
    }

    fun onCodeEntryNext(activationCode: String, hasAcceptedTerms: Boolean) {
        // Terms are checked before the code, so a missing acceptance reports ErrorUnknown even
        // when the code is also too short.
        if (!hasAcceptedTerms) {
            state.postValue(state.value?.copy(
                error = AuthenticateViewState.ViewError.ErrorUnknown,
                animate = false
            ))
            return
        } else if (activationCode.length < 5) {
            state.postValue(state.value?.copy(
                error = AuthenticateViewState.ViewError.ErrorRetry,
                animate = false
            ))
            return
        }
        viewModelScope.launch {
            showLoading()
            val response = try {
                // Sends both loginStore ids; either may be the only one set, depending on whether
                // a contact lookup or the details form ran.
                authService.registerAccount(
                    activationCode,
                    loginStore.userId,
                    loginStore.userRequestId,
                    hasAcceptedTerms
                )
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val currentUserJson = JSONObject(body.string())
                // A non-empty buildings array stops at the picker and defers the session update
                // until a building is picked; an empty one signs in at once.
                if (hasBuildings(currentUserJson)) {
                    showPropertyPicker(currentUserJson)
                } else {
                    Application.getInstance().updateSession(currentUserJson)
                    state.postValue(AuthenticateViewState(
                        step = AuthenticateViewState.AuthenticateStep.SIGNED_IN
                    ))
                }
            } else {
                showError(response.errorMessage())
            }
        }
    }

    fun onEmailSignIn(email: String, password: String) {
        when {
            // A whitespace-only email or password counts as blank and is rejected before any
            // request.
            email.isBlank() || password.isBlank() ->
                state.postValue(state.value?.copy(error = AuthenticateViewState.ViewError.ErrorRetry, animate = false))
            else -> {
                viewModelScope.launch {
                    val response = try {
                        authService.requestToken(email, password)
                    } catch (e: IOException) {
                        showError(null)
                        return@launch
                    }
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        showError(response.errorMessage())
                        return@launch
                    }

                    val currentUserJson = JSONObject(body.string())

                    // With buildings, session and branding are left to onPropertyPickerSelect.
                    if (hasBuildings(currentUserJson)) {
                        showPropertyPicker(currentUserJson)
                        return@launch
                    }

                    Application.getInstance().updateSession(currentUserJson)
                    // Same branding handling as onPropertyPickerSelect: save it and fetch the logo
                    // when present, otherwise clear it.
                    if (currentUserJson.has("branding")) {
                        val buildingBranding = GsonFactory.gson.fromJson<BuildingBranding>(
                            currentUserJson.getString("branding"),
                            BuildingBranding::class.java)
                        branding.saveBuildingBranding(buildingBranding)
                        branding.downloadColorLogo()
                    } else {
                        branding.clearBranding()
                    }

                    state.postValue(AuthenticateViewState(
                        step = AuthenticateViewState.AuthenticateStep.SIGNED_IN
                    ))
                }
            }
        }
    }

    fun onMoreInfoEntryNext(
        firstName: String, lastName: String,
        email: String, unitNumber: String,
        buildingId: String?, phoneNumber: String
    ) {
        // The elvis binds tighter than the comparison, so this reads as (size or 0) > 1. With two
        // stored buildings and no buildingId the form is rejected; with one or none a null
        // buildingId passes.
        val needsBuilding = this.state.value?.buildings?.size ?: 0 > 1

        if (firstName.isBlank() || lastName.isBlank() || email.isBlank() ||
            unitNumber.isBlank() || needsBuilding && buildingId == null ||
            phoneNumber.isBlank()) {
            state.postValue(state.value?.copy(
                error = AuthenticateViewState.ViewError.ErrorRetry,
                animate = false
            ))
            return
        }

        viewModelScope.launch {
            showLoading()
            val response = try {
                authService.lookupUserByDetails(
                    firstName, lastName, email, unitNumber, buildingId, phoneNumber)
            } catch (e: IOException) {
                showError(null)
                return@launch
            }

            val lookupResponse = response.body()
            if (response.isSuccessful && lookupResponse != null) {
                when {
                    // A found user id goes on to code entry; a request id alone means the details
                    // were logged for follow-up and the flow shows UNABLE_TO_FIND_USER.
                    lookupResponse.isSuccessfulWithUserId ->
                        handleUserFound(lookupResponse)
                    lookupResponse.isSuccessfulWithRequestId -> {
                        // Kept so that onCodeEntryNext can send it to registerAccount.
                        loginStore.userRequestId = lookupResponse.userRequestId
                        state.postValue(AuthenticateViewState(
                            animate = true,
                            step = AuthenticateViewState.AuthenticateStep.UNABLE_TO_FIND_USER
                        ))
                    }
                    else -> showError(lookupResponse.message)
                }
            } else {
                showError(response.errorMessage())
                return@launch
            }
        }
    }

    fun showMoreInfoEntry() {
        // Carries the stored building list into the new state, where onMoreInfoEntryNext reads it
        // to decide whether a building is required.
        state.postValue(AuthenticateViewState(
            animate = true,
            buildings = this.buildings,
            step = AuthenticateViewState.AuthenticateStep.MORE_INFO_ENTRY
        ))
    }

    fun onPhoneEmailEntryNext(phoneOrEmail: String) {
        // Input matching Android's phone pattern is cut down to digits and '+': "(555) 123-4567"
        // becomes "5551234567". Anything else, such as an email, is sent as typed.
        val submittedPhoneNumber = if (Patterns.PHONE.matcher(phoneOrEmail).matches()) {
            phoneOrEmail.replace("[^\\d+]".toRegex(), "")
        } else null
        val contactInfo = submittedPhoneNumber ?: phoneOrEmail

        // Review phone number that switches to the email login
        val reviewPhoneNumber = "0005551234"

        // Compared against the digit-only form, so formatted input still matches; an email leaves
        // submittedPhoneNumber null and never matches.
        if (submittedPhoneNumber == reviewPhoneNumber) {
            state.postValue(AuthenticateViewState(
                animate = true,
                step = AuthenticateViewState.AuthenticateStep.EMAIL_LOGIN
            ))

            return
        }

        // Checked after the phone branch, so blank input reaches here and gets ErrorRetry.
        if (contactInfo.isBlank()) {
            state.postValue(state.value?.copy(error = AuthenticateViewState.ViewError.ErrorRetry, animate = false))
            return
        }

        viewModelScope.launch {
            showLoading()
            val response = try {
                authService.lookupByContactInfo(contactInfo)
            } catch (e: IOException) {
                showError(null)
                return@launch
            }

            val body = response.body()
            if (response.isSuccessful && body != null) {
                // Saved before success is checked, so the list is kept even when no user is found.
                this@AuthenticateViewModel.buildings = body.availableBuildings

                when {
                    // If it finds the user, move on to the next step.
                    body.success ->
                            handleUserFound(body)
                    // If it's unable to find the user let them know.
                    else -> showError("We couldn't find that email or mobile number. Please try again.")
                }
            } else {
                showError(response.errorMessage())
            }
        }
    }
}
