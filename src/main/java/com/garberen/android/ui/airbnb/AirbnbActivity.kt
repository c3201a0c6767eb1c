/*
 * Shows the current building's Airbnb calendar in a WebView loaded from the app endpoint with auth
 * headers, and sends the user to an external browser for OAuth when the page navigates to the
 * re-auth URL. onCreate wires the toolbar, pull-to-refresh reload, scroll fixer observer and
 * AirbnbReAuthWebViewClient, whose callback is startOAuth. Which page loads depends on the host of
 * the launching intent's data URI. startOAuth reads the lazily resolved Airbnb URL, appends a
 * state parameter, opens it and finishes this screen.
 */
package com.garberen.android.ui.airbnb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.garberen.android.Application
import com.garberen.android.network.DoormanHeaders
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.NestedWebViewScrollingSwipeRefreshLayoutFixer
import com.garberen.pennrosemanagementcontainer.R
import timber.log.Timber
import kotlinx.android.synthetic.main.activity_airbnb.*

class AirbnbActivity : BaseActivity() {
    // Resolved on first access through AirbnbUrlLoader, which is the first time startOAuth runs,
    // from the building current at that moment.
    private val airbnbUrl: String by lazy(AirbnbUrlLoader)
    override val trackingName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airbnb)

        basicToolbar.title = "My Airbnb"
        basicToolbar.setNavigationOnClickListener { onBackPressed() }

        airbnbSwipeRefreshLayout.setOnRefreshListener {
            airbnbCalendarWebView.reload()
        }
        lifecycle.addObserver(
                NestedWebViewScrollingSwipeRefreshLayoutFixer(airbnbSwipeRefreshLayout, airbnbCalendarWebView))
        // The client calls startOAuth only when a navigation hits the re-auth URL; the refresh
        // layout is handed on to RefreshingWebViewClient.
        airbnbCalendarWebView.webViewClient = AirbnbReAuthWebViewClient(::startOAuth, airbnbSwipeRefreshLayout)
        airbnbCalendarWebView.settings.apply {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
        }
        // Only a data URI whose host is exactly airbnb_access_denied selects the access-denied
        // page; any other host, or no data at all, falls back to the calendar.
        val url = when (intent.data?.host) {
            "airbnb_access_denied" -> "${Application.getInstance().endpoint}api/airbnb/access_denied"
            else -> "${Application.getInstance().endpoint}api/airbnb/calendar"
        }
        airbnbCalendarWebView.loadUrl(url, DoormanHeaders.getAuthHeaders())
    }

    override fun onBackPressed() {
        // Back always starts the home screen and never calls super, so this activity is not
        // finished here.
        startActivity(HomeScreenActivity.createIntent(this))
    }

    override fun shouldTrackScreen() = false

    private fun startOAuth() {
        val userId = Application.getInstance().currentUser.id
        // The state joins user id and token with a pipe, e.g. user 42 gives "42|<token>"; the auth
        // URL must already carry a query string because "&state=" is appended.
        val tokenString = "$userId|${DoormanHeaders.token}"
        val url = "${getAuthUrl()}&state=$tokenString"
        Timber.d(url)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
        finish()
    }

    private fun getAuthUrl(): String = airbnbUrl

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, AirbnbActivity::class.java)
        }

        /**
         * Function object used as the lazy initializer for airbnbUrl.
         */
        private object AirbnbUrlLoader : () -> String {
            override fun invoke() = Application.getInstance().building.airbnbUrl
        }
    }
}
