/*
 * Gives every subclass screen a side navigation drawer, a branded theme and a message snackbar
 * carried in the launching intent. onCreate applies the branding style and keeps the saved state.
 * onPostCreate runs after the subclass has set its layout; it builds the drawer for the current
 * user through DrawerBuilder and shows any message in the intent. Drawer items and screens share
 * fixed numeric ids: currentItemId maps the concrete subclass to its id, which marks the selected
 * item and stops openItem from restarting the screen already shown. Later updateDrawerItems calls
 * reuse the drawer and only refresh the header.
 */
package com.garberen.android.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import co.zsmb.materialdrawerkt.builders.DrawerBuilderKt
import co.zsmb.materialdrawerkt.builders.accountHeader
import co.zsmb.materialdrawerkt.builders.drawer
import co.zsmb.materialdrawerkt.draweritems.badgeable.primaryItem
import co.zsmb.materialdrawerkt.draweritems.divider
import co.zsmb.materialdrawerkt.draweritems.profile.profile
import com.garberen.android.Application
import com.garberen.android.model.CurrentUser
import com.garberen.android.ui.home.bulletin.BulletinActivity
import com.garberen.android.ui.home.deals.MarketActivity
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.util.Branding
import com.garberen.android.util.createTileIntent
import com.garberen.android.util.getThemedColor
import com.garberen.pennrosemanagementcontainer.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.model.ProfileDrawerItem

/**
 * Navigation activities hold a navigation menu with items that can be selected.
 */
abstract class NavigationDrawerActivity : AppCompatActivity() {

  abstract fun getTrackingName(): String?

  abstract fun getSnackbarParent(): ViewGroup?

  private inner class DrawerBuilder(
      private val bundle: Bundle?,
      private val currentUser: CurrentUser
  ) : (DrawerBuilderKt) -> Unit {

    // Fills the drawer builder: it restores the saved drawer state, then adds the profile header,
    // four tinted section items, a divider, FAQ and Settings. Each item's selected flag and the
    // final selectedItem come from currentItemId, so a screen outside the list (id -1) leaves no
    // item selected.
    override fun invoke(builder: DrawerBuilderKt) {
      builder.savedInstance = bundle

      // header showing the current user's profile
      accountHeader = builder.accountHeader {
        backgroundRes = R.drawable.nav_header_background
        translucentStatusBar = true
        selectionListEnabledForSingleProfile = false
        textColorRes = R.color.white

        val displayName = currentUser.fullName
        userProfile = profile(
            displayName,
            currentUser.unitNumber,
            AvatarPhotoInitializer(this@NavigationDrawerActivity)
        )

        onProfileImageClick(ChangePhotoClickListener(this@NavigationDrawerActivity))
      }
      // Runs once the header exists and sets the toolbar to the theme's colorPrimary, which the
      // branding style may have replaced in onCreate.
      updateToolbarColors()

      builder.primaryItem(R.string.nav_drawer_home, null) {
        iconRes = R.drawable.ic_home
        iconTintingEnabled = true
        identifier = 2L
        selected = isHomeScreenActive()
        selectedBackgroundAnimated = false
      }
      builder.primaryItem(R.string.nav_drawer_messages, null) {
        iconRes = R.drawable.ic_messages
        iconTintingEnabled = true
        identifier = 5L
        selected = isMessagesActive()
        selectedBackgroundAnimated = false
      }
      builder.primaryItem(R.string.nav_drawer_market, null) {
        iconRes = R.drawable.ic_market
        iconTintingEnabled = true
        identifier = 4L
        selected = currentItemId() == 4L
        selectedBackgroundAnimated = false
      }
      builder.primaryItem(R.string.nav_drawer_bulletin, null) {
        iconRes = R.drawable.ic_bulletin
        iconTintingEnabled = true
        identifier = 3L
        selected = currentItemId() == 3L
        selectedBackgroundAnimated = false
      }

      // add a divider
      builder.divider {}

      builder.primaryItem(R.string.nav_drawer_faq, null) {
        identifier = 6L
        selected = false
        selectedBackgroundAnimated = false
      }

      builder.primaryItem(R.string.nav_drawer_settings, null) {
        identifier = 7L
        selected = isSettingsActive()
        selectedBackgroundAnimated = false
      }

      builder.selectedItem = currentItemId()
    }
  }

  /**
   * Null until the first updateDrawerItems call; that null check chooses between building the
   * drawer and refreshing it.
   */
  private var drawer: Drawer? = null
  private var accountHeader: AccountHeader? = null
  private var userProfile: ProfileDrawerItem? = null
  /**
   * Kept from onCreate so the drawer, which is built later in onPostCreate, can restore its
   * selection state.
   */
  private var savedState: Bundle? = null
  /** The returning message: the snackbar manager holds a queued one only weakly, so it could be lost behind another. */
  private var snackbar: Snackbar? = null

  private val buildingBranding: Branding by lazy { Branding(applicationContext) }

  /** The elevation of the app bar while content is scrolled beneath it. */
  val appBarElevation: Float
    get() = resources.displayMetrics.density * 4

  fun getBranding(): Branding = buildingBranding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Applied before the subclass calls setContentView, so the inflated views take the branded
    // colors. A resource id of 0 means there is no branding style, and the base theme stays.
    if (buildingBranding.appColorResId != 0) theme.applyStyle(buildingBranding.appColorResId, true)
    savedState = savedInstanceState
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // The subclass's onCreate has set its layout by this point, so the drawer can find its
    // toolbar. With no current user, no drawer is built here.
    Application.getInstance().currentUser?.let { updateDrawerItems(it) }
    showSnackbarMessage()
  }

  /** A form returning to this screen (single top) brings its message in a new intent. */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replaces the stored intent so showSnackbarMessage reads the new extras instead of the ones
    // the screen started with.
    setIntent(intent)
    showSnackbarMessage()
  }

  /**
   * The extra is removed even when there is no snackbar parent, so the message is shown at most
   * once and is dropped if it has nowhere to appear.
   */
  private fun showSnackbarMessage() {
    intent.getStringExtra(SNACKBAR_MESSAGE)?.let { message ->
      getSnackbarParent()?.let { snackbar = Snackbar.make(it, message, Snackbar.LENGTH_LONG).apply { show() } }
      intent.removeExtra(SNACKBAR_MESSAGE)
    }
  }

  /** Builds the drawer for [user] the first time, and shows the user's name and unit after. */
  fun updateDrawerItems(user: CurrentUser) {
    val current = drawer
    if (current == null) {
      drawer = drawer {
        toolbar = findViewById(R.id.navDrawerToolbar)
        onItemClick { _, _, item -> openItem(item.identifier) }
        DrawerBuilder(savedState, user).invoke(this)
      }
    } else {
      // Changes the stored profile in place and then hands it to the header so the new name and
      // unit appear. Nothing changes if either one is null.
      userProfile?.withName(user.fullName)?.withEmail(user.unitNumber)
      userProfile?.let { accountHeader?.updateProfile(it) }
      // Marks this screen's item again without firing onItemClick, so no screen is started.
      current.setSelection(currentItemId(), false)
    }
  }

  /** Opens the screen of a drawer item; false lets the drawer close. */
  private fun openItem(identifier: Long): Boolean {
    if (identifier == currentItemId()) return false
    when (identifier) {
      2L -> startActivity(HomeScreenActivity.createIntent(this))
      5L -> startActivity(Intent(this, MessagesActivity::class.java))
      4L -> startActivity(MarketActivity.createIntent(this))
      3L -> startActivity(BulletinActivity.createIntent(this))
      7L -> startActivity(SettingsActivity.newIntent(this))
      // FAQ opens only when the building has an FAQ tile and createTileIntent returns an intent;
      // otherwise the tap does nothing.
      6L -> Application.getInstance().building?.faqTile?.let { tile ->
        createTileIntent(this, tile)?.let { startActivity(it) }
      }
    }
    return false
  }

  private fun updateToolbarColors() {
    findViewById<Toolbar>(R.id.navDrawerToolbar)?.setBackgroundColor(getThemedColor(R.attr.colorPrimary))
  }

  /**
   * Example: a BulletinActivity gives 3, which matches the Bulletin item's identifier. Any other
   * subclass gives -1, which matches no item.
   */
  private fun currentItemId(): Long = when (this) {
    is HomeScreenActivity -> 2L
    is SettingsActivity -> 7L
    is MessagesActivity -> 5L
    is MarketActivity -> 4L
    is BulletinActivity -> 3L
    else -> -1L
  }

  private fun isHomeScreenActive() = currentItemId() == 2L

  private fun isMessagesActive() = currentItemId() == 5L

  private fun isSettingsActive() = currentItemId() == 7L

  /** Raises the app bar while [recyclerView] is scrolled away from its top. */
  fun attachScrollListener(recyclerView: RecyclerView) = recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
      // canScrollVertically(-1) is true once rows are hidden above the top. The bar then gets
      // density × 4 px, for example 12 px at density 3. Back at the top, the elevation drops to 0.
      findViewById<View>(R.id.navDrawerAppBarLayout)?.elevation = if (view.canScrollVertically(-1)) appBarElevation else 0f
    }
  })

  fun setStatusBarColor(color: Int) {
    window.statusBarColor = color
  }

  fun updateFabExtended(extended: Boolean) {
    findViewById<ExtendedFloatingActionButton>(R.id.iWantToFAB)?.let { if (extended) it.extend() else it.shrink() }
  }

  companion object {
    /**
     * Intent extra key read by showSnackbarMessage; BulletinActivity.createIntent writes the same
     * string.
     */
    const val SNACKBAR_MESSAGE = "md.extras.snackbar_message"
  }
}
