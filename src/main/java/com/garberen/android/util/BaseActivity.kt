/*
 * Base for activities that apply a branding colour theme and report screen views. The theme is
 * applied in onCreate and checked again in onResume. If branding has changed since the theme was
 * applied, the activity is recreated.
 */
package com.garberen.android.util

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garberen.android.analytics.AmplitudeAnalytics

abstract class BaseActivity : AppCompatActivity() {

    private var themeResId: Int = 0

    protected val branding: Branding by lazy {
        Branding(applicationContext)
    }

    /**
     * Override to return false if screen views should not be tracked for this activity.
     */
    open fun shouldTrackScreen(): Boolean {
        return true
    }

    abstract val trackingName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        themeResId = branding.appColorResId
        // Applied after super.onCreate with force set to true, so the branding style overrides
        // attributes already in the activity's theme.
        theme.applyStyle(themeResId, true)
    }

    override fun onResume() {
        super.onResume()

        val brandingThemeResId = branding.appColorResId
        // A zero id means no branding theme, so the activity is not recreated. recreate runs
        // onCreate again, which applies the new style.
        if (brandingThemeResId != 0 && themeResId != brandingThemeResId) {
            themeResId = brandingThemeResId
            recreate()
        }

        if (shouldTrackScreen()) {
            AmplitudeAnalytics.trackScreenView(trackingName)
        }
    }
}
