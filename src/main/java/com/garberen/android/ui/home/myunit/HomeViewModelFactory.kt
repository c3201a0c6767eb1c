/*
 * Supplies HomeViewModel instances to ViewModelProvider, using the given UserApi and Branding.
 */
package com.garberen.android.ui.home.myunit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.api.auth.UserApi
import com.garberen.android.util.Branding

class HomeViewModelFactory(
    private val userApi: UserApi,
    private val branding: Branding
) : ViewModelProvider.Factory {
    /**
     * Builds a new HomeViewModel for every request, whatever modelClass names.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return HomeViewModel(userApi, branding) as T
    }
}
