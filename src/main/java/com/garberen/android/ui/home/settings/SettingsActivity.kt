/*
 * Shows the settings screen. It fills the name, email, phone and avatar from the application's
 * current user and sets the build info text. Each settings card gets a debounced listener that
 * opens another screen, opens a URL or signs out. ChangePhotoClickListener starts
 * ChangePhotoActivity with request code 332, and onActivityResult rebinds the user info when that
 * code comes back. Hidden tap and long-press counters on a debug trigger either clear the cache or
 * let the user pick an override app color, which takes effect after recreate().
 */
package com.garberen.android.ui.home.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.appbar.AppBarLayout
import com.garberen.android.Application
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.settings.ChangePhotoActivity
import com.garberen.android.ui.settings.CreateFeedbackActivity
import com.garberen.android.ui.settings.NotificationSettingsActivity
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.captureMessage
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.toastText
import com.garberen.pennrosemanagementcontainer.R

class SettingsActivity : NavigationDrawerActivity() {
    /**
     * Returns the fixed name this screen is tracked under.
     */
    override fun getTrackingName(): String? {
        return "Settings"
    }

    /**
     * Snackbars shown by the parent class attach to this CoordinatorLayout.
     */
    override fun getSnackbarParent(): ViewGroup? {
        return findViewById<CoordinatorLayout>(R.id.settingsContainer)
    }

    /**
     * These counters only ever grow, so the modulo checks in onCreate fire on every multiple and
     * not just on the first one.
     */
    private var clickCount = 0
    private var longClickCount = 0

    /**
     * Request code 332 is the one ChangePhotoClickListener uses. User info is rebound whatever the
     * resultCode, and any other request code is passed on to the parent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 332) {
            bindUserInfo()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings)
        bindUserInfo()
        // Hidden gestures: every 7th tap clears the cache, every 3rd long press opens the override color picker.
        findViewById<ConstraintLayout>(R.id.settingsDebugTrigger).setOnClickListener(View.OnClickListener {
            clickCount++
            if (clickCount % 7 == 0) {
                Application.getInstance().clearCache()
                this@SettingsActivity.toastText("Cleared the cache directory.")
            }
        })
        findViewById<ConstraintLayout>(R.id.settingsDebugTrigger).setOnLongClickListener(View.OnLongClickListener {
            longClickCount++
            if (longClickCount % 3 == 0) {
                MaterialDialog(this@SettingsActivity).apply {
                    title(text = "Change the color")
                    // The selection callback masks off the alpha byte and formats six hex digits,
                    // so an ARGB value of 0xFF1A2B3C is saved as #1A2B3C. recreate() then rebuilds
                    // the activity so the new color is applied.
                    colorChooser(intArrayOf(Color.parseColor("#fc2828"), Color.parseColor("#ff0fe7"), Color.parseColor("#fca028"),
                            Color.parseColor("#00b324"), Color.parseColor("#0037ff"), Color.parseColor("#28cefc"),
                            Color.parseColor("#4953a4"), Color.parseColor("#323972")),
                            allowCustomArgb = true,
                            showAlphaSelector = false,
                            selection = { _, i ->
                                this@SettingsActivity.getBranding().saveOverrideAppColor(String.format("#%06X", i and 0xFFFFFF))
                                this@SettingsActivity.recreate()
                            })
                    positiveButton(text = "Set")
                    // Saves an empty override and recreates the activity so the change shows at
                    // once.
                    negativeButton(text = "Clear Override Color") {
                        this@SettingsActivity.getBranding().saveOverrideAppColor("")
                        this@SettingsActivity.recreate()
                    }
                }.show()
            }
            // Returning true consumes the long press, so no click is delivered after it.
            true
        })
        // Each card listener gets 500 ms as its minimum interval in DebouncedClickListener, so
        // rapid repeated taps do not open a screen twice.
        findViewById<CardView>(R.id.settingsChangePhoto).setOnClickListener(ChangePhotoClickListener(500L, 500L, this))
        findViewById<CardView>(R.id.settingsNotification).setOnClickListener(NotificationClickListener(500L, 500L, this))
        findViewById<CardView>(R.id.settingsFeedback).setOnClickListener(FeedbackClickListener(500L, 500L, this))
        findViewById<CardView>(R.id.settingsTermsOfService).setOnClickListener(TermsClickListener(500L, 500L, this))
        findViewById<CardView>(R.id.settingsPrivacyPolicy).setOnClickListener(PrivacyClickListener(500L, 500L, this))
        findViewById<CardView>(R.id.settingsSignOut).setOnClickListener(SignOutClickListener(500L, 500L))
        // Fills the formatted version and build-number strings from their string resources.
        findViewById<TextView>(R.id.settingsBuildInfoVersionText).text = getString(R.string.settings_build_version,
                "4.4")
        findViewById<TextView>(R.id.settingsBuildInfoBuildNumberText).text = getString(R.string.settings_build_number_and_hash,
                34, "05f8accc")
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        // The listener removes itself after the app bar's first measured layout, so the elevation
        // is set once.
        appBarLayout.viewTreeObserver.addOnGlobalLayoutListener(AppBarElevationListener(appBarLayout, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because dialog is lazy, reading it here builds it if nothing has built it yet, then
        // dismisses it.
        dialog.dismiss()
    }

    /**
     * Dialog holding the dialog_webview custom layout, created on first access.
     */
    private val dialog: MaterialDialog by lazy {
        MaterialDialog(this).apply {
            customView(R.layout.dialog_webview)
        }
    }

    /**
     * Reads the current user on every call, so calling it again after a photo change shows the new
     * avatar URL.
     */
    private fun bindUserInfo() {
        val currentUser = Application.getInstance().getCurrentUser()
        findViewById<TextView>(R.id.settingsNameText).text = currentUser.fullName
        findViewById<TextView>(R.id.settingsEmailText).text = currentUser.email
        findViewById<TextView>(R.id.settingsPhoneText).text = currentUser.phone
        findViewById<ImageView>(R.id.settingsAvatarImage).loadImageUrl(currentUser.avatarUrl)
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // When resolveActivity returns null, no installed app handles the URL. Nothing is started,
        // and the URL is reported through captureMessage instead.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
            return
        }
        captureMessage("Unable to open url. Go fix it.", "error",
                mapOf("url_for_terms_and_privacy" to url))
    }

    /**
     * Signs the user out through the Application singleton; unlike the other listeners it holds no
     * activity.
     */
    class SignOutClickListener(delayMillis: Long, minIntervalMillis: Long) : DebouncedClickListener(minIntervalMillis) {
        override fun onDebouncedClick(view: View) {
            Application.getInstance().logout()
        }
    }

    /**
     * Starts ChangePhotoActivity for a result with code 332, which onActivityResult matches to
     * refresh the shown user info.
     */
    class ChangePhotoClickListener(delayMillis: Long, minIntervalMillis: Long, val activity: SettingsActivity)
        : DebouncedClickListener(minIntervalMillis) {

        override fun onDebouncedClick(view: View) {
            activity.startActivityForResult(Intent(activity, ChangePhotoActivity::class.java), 332)
        }
    }

    /**
     * Opens the notification settings screen as a normal activity, with no result expected.
     */
    class NotificationClickListener(delayMillis: Long,
                                    minIntervalMillis: Long,
                                    val activity: SettingsActivity
    ) : DebouncedClickListener(minIntervalMillis) {

        override fun onDebouncedClick(view: View) {
            activity.startActivity(Intent(activity, NotificationSettingsActivity::class.java))
        }
    }

    /**
     * Opens the feedback screen as a normal activity.
     */
    class FeedbackClickListener(delayMillis: Long,
                                minIntervalMillis: Long,
                                val activity: SettingsActivity
    ) : DebouncedClickListener(minIntervalMillis) {

        override fun onDebouncedClick(view: View) {
            activity.startActivity(Intent(activity, CreateFeedbackActivity::class.java))
        }
    }

    /**
     * Reads the terms URL from a string resource and passes it to openUrl, so a URL no app can
     * handle is reported and no activity is started.
     */
    class TermsClickListener(delayMillis: Long,
                             minIntervalMillis: Long,
                             val activity: SettingsActivity
    ) : DebouncedClickListener(minIntervalMillis) {

        override fun onDebouncedClick(view: View) {
            activity.openUrl(activity.getString(R.string.config_url_terms_of_service))
        }
    }

    /**
     * Same path as TermsClickListener, but with the privacy policy URL resource.
     */
    class PrivacyClickListener(delayMillis: Long,
                               minIntervalMillis: Long,
                               val activity: SettingsActivity
    ) : DebouncedClickListener(minIntervalMillis) {

        override fun onDebouncedClick(view: View) {
            activity.openUrl(activity.getString(R.string.config_url_privacy_policy))
        }
    }

    /**
     * onGlobalLayout can run on every layout pass, so this waits until the view has a nonzero
     * measured size.
     */
    class AppBarElevationListener(val view: View, val activity: SettingsActivity): ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                // The listener is removed before the elevation is set, so later layouts do not
                // apply it again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (view as AppBarLayout).elevation = activity.appBarElevation
            }
        }
    }

    /**
     * Builds the intent other screens use to open settings.
     */
    companion object Launcher {
        @JvmStatic
        fun newIntent(context: Context, snackbarMessageRes: Int? = null): Intent {
            return Intent(context, SettingsActivity::class.java).also { intent ->
                if (snackbarMessageRes != null) {
                    intent.putExtra(NavigationDrawerActivity.SNACKBAR_MESSAGE, context.getString(snackbarMessageRes))
                }
            }
        }
    }
}
