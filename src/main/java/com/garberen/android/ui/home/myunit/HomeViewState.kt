/*
 * Immutable home screen state whose defaults mean idle, no error and no user. MessageError's text
 * may be null, as it is after a network exception.
 */
package com.garberen.android.ui.home.myunit

import com.garberen.android.model.CurrentUser

data class HomeViewState(
    val isLoading: Boolean = false,
    val error: HomeViewStateError = HomeViewStateError.NoError,
    val user: CurrentUser? = null,
    val shouldLogout: Boolean = false,
    val shouldPromptShapeshifter: Boolean = false
) {
    sealed class HomeViewStateError {
        object NoError : HomeViewStateError()
        data class MessageError(val message: String?) : HomeViewStateError()
    }
}
