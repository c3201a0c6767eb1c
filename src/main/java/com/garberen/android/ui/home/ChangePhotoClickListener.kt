package com.garberen.android.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import com.garberen.android.ui.settings.ChangePhotoActivity
import com.mikepenz.materialdrawer.model.interfaces.IProfile

/** A tap on the drawer's profile photo opens the change of photo. */
class ChangePhotoClickListener(private val activity: Activity) : (View, IProfile<*>, Boolean) -> Boolean {
    override fun invoke(view: View, profile: IProfile<*>, current: Boolean): Boolean {
        // The result comes back to this activity's onActivityResult under request code 332.
        activity.startActivityForResult(Intent(activity, ChangePhotoActivity::class.java), 332)
        // Returning false lets the drawer go on with its own handling of the click.
        return false
    }
}
