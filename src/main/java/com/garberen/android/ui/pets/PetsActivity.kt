/*
 * Hosts the pets screens inside activity_pets. Its toolbar's navigation icon acts as Back. It also
 * exposes one shared progress bar, which fragments toggle by casting their activity, as
 * EditPetFragment does.
 */
package com.garberen.android.ui.pets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.garberen.android.util.BaseActivity
import com.garberen.pennrosemanagementcontainer.R

/**
 * Hosts the pets navigation graph (list, register, signature, edit) and the view models that its
 * fragments share ([PetsViewModel], [com.garberen.android.ui.pets.register.RegisterPetViewModel]).
 */
class PetsActivity : BaseActivity() {

    override val trackingName = "Pets"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pets)
        // Going through onBackPressed lets callbacks on the back dispatcher, such as
        // EditPetFragment's unsaved-changes prompt, intercept the toolbar arrow too.
        findViewById<Toolbar>(R.id.petsToolbar).setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * The bar is looked up by id on each call.
     */
    fun showProgressBar() {
        findViewById<View>(R.id.petsProgressBar).visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        findViewById<View>(R.id.petsProgressBar).visibility = View.GONE
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, PetsActivity::class.java)
    }
}
