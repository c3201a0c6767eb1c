package com.garberen.android.ui.home

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.garberen.android.model.CurrentUser
import com.garberen.pennrosemanagementcontainer.R
import e.a.a.b.a
import e.a.a.b.b_2
import e.a.a.b.d_2
import e.a.a.c.c.c_2

/**
 * Navigation activities hold a navigation menu with items that can be selected.
 */
abstract class NavigationDrawerActivity : AppCompatActivity() {

  abstract fun getTrackingName(): String?

  abstract fun getSnackbarParent(): ViewGroup?

  private inner class DrawerBuilder(
      private val bundle: Bundle?,
      private val currentUser: CurrentUser
  ) : (d_2) -> Unit {

    override fun invoke(builder: d_2) {
      builder.e(bundle)

      // header showing the current user's profile
      accountHeader = b_2.a(builder) { header: a ->
        header.d(R.drawable.nav_header_background)
        header.e(true)
        header.f(false)
        header.g(R.color.white)

        val displayName = currentUser.displayName
        userProfile = e.a.a.c.e.b_2.a(
            header,
            displayName,
            currentUser.unitNumber,
            AvatarPhotoInitializer(this@NavigationDrawerActivity)
        )

        header.c(ChangePhotoClickListener(this@NavigationDrawerActivity))
      }
      updateToolbarColors()

      c_2.b(builder, R.string.nav_drawer_home, null, { item: e.a.a.c.c.b_2 ->
        item.g(R.drawable.ic_home)
        item.h(true)
        item.d(2L)
        item.f(isHomeScreenActive())
        item.e(false)
      }, 2, null)
      c_2.b(builder, R.string.nav_drawer_messages, null, { item: e.a.a.c.c.b_2 ->
        item.g(R.drawable.ic_messages)
        item.h(true)
        item.d(5L)
        item.f(isMessagesActive())
        item.e(false)
      }, 2, null)

      // add a divider
      e.a.a.c.b_2.a(builder) { _: e.a.a.c.a -> }

      c_2.b(builder, R.string.nav_drawer_faq, null, { item: e.a.a.c.c.b_2 ->
        item.d(6L)
        item.f(false)
        item.e(false)
      }, 2, null)

      c_2.b(builder, R.string.nav_drawer_settings, null, { item: e.a.a.c.c.b_2 ->
        item.d(7L)
        item.f(isSettingsActive())
        item.e(false)
      }, 2, null)

      builder.f(currentItemId())
    }
  }
}
