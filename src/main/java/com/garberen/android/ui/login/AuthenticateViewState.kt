package com.garberen.android.ui.login

import com.garberen.android.api.auth.AvailableBuilding

/**
 * What the sign-in screen shows: the step, the buildings to pick from, and an error.
 */
data class AuthenticateViewState(
    val animate: Boolean = false,
    val step: AuthenticateStep,
    val buildings: List<AvailableBuilding>? = null,
    val error: ViewError = ViewError.NoError,
    val loading: Boolean = false
) {
    /**
     * The sign-in steps the screen can be at. The state holds exactly one of them.
     */
    enum class AuthenticateStep {
        PHONE_ENTRY, CODE_ENTRY, SIGNED_IN, MORE_INFO_ENTRY, UNABLE_TO_FIND_USER, EMAIL_LOGIN, PROPERTY_PICKER
    }

    sealed class ViewError {
        object NoError : ViewError()
        object ErrorRetry : ViewError()
        object ErrorUnknown : ViewError()
        /**
         * Carries the text to show, which may be null.
         */
        data class MessageError(val message: String?) : ViewError()
    }
}
