/*
 * Lets a plain Boolean-returning lambda serve as the navigate-up listener for AppBarConfiguration.
 */
package com.garberen.android.ui.pets

import androidx.navigation.ui.AppBarConfiguration

/** Adapts a function to an [AppBarConfiguration.OnNavigateUpListener]. */
class PetFormCallback(private val callback: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean {
        return callback()
    }
}
