/*
 * Applies the current user's avatar URL to a drawer profile item when invoked. A null or blank URL
 * leaves the item's existing icon as it is.
 */
package com.garberen.android.ui.home

import android.app.Activity
import co.zsmb.materialdrawerkt.draweritems.profile.ProfileDrawerItemKt
import com.garberen.android.Application

/** Shows the signed-in user's photo in the drawer's profile. */
class AvatarPhotoInitializer(private val activity: Activity) : (ProfileDrawerItemKt) -> Unit {
    override fun invoke(profile: ProfileDrawerItemKt) {
        // Read at each call, so it reflects whoever is signed in at that moment.
        val avatarUrl = Application.getInstance().currentUser?.avatarUrl
        if (!avatarUrl.isNullOrBlank()) profile.iconUrl = avatarUrl
    }
}
