/*
 * Supplies AuthenticateViewModel with the branding and login store it needs.
 */
package com.garberen.android.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.util.Branding

class AuthenticateViewModelFactory(
    private val branding: Branding,
    private val loginStore: LoginStore
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so requesting any other ViewModel class fails with a cast error
     * wherever the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return AuthenticateViewModel(branding, loginStore) as T
    }
}
