package com.garberen.android.ui.home

import android.app.Activity
import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IProfile

/** A tap on the drawer's profile photo; false lets the drawer go on as usual. */
class ChangePhotoClickListener(private val activity: Activity) : (View, IProfile<*>, Boolean) -> Boolean {
    override fun invoke(view: View, profile: IProfile<*>, current: Boolean): Boolean = false
}
