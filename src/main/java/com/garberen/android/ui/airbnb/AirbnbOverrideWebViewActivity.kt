/*
 * Displays a caller-supplied URL under a caller-supplied title in a WebView, keeping link
 * navigation inside that WebView. Callers build the launch intent with createIntent, whose two
 * extras onCreate reads back; a missing or non-String extra is reported through captureMessage and
 * finish is requested. OverrideWebViewClient loads each requested URL itself, and onBackPressed
 * walks the WebView history before leaving the activity.
 */
package com.garberen.android.ui.airbnb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.captureMessage
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_airbnb_override_web_view.*

class AirbnbOverrideWebViewActivity : BaseActivity() {
    override val trackingName = "Airbnb WebView"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airbnb_override_web_view)

        // The as? cast yields null both for an absent extra and for one of another type; also only
        // reports and finishes, so title stays nullable.
        val title = (intent?.extras?.get(EXTRA_TITLE) as? String).also {
            if (it == null) {
                captureMessage("${javaClass.simpleName} started with invalid or missing extra $EXTRA_TITLE")
                finish()
            }
        }
        // The run block reports and finishes, then yields null, which makes overrideUrl a String?.
        val overrideUrl = (intent?.extras?.get(EXTRA_OVERRIDE_URL)) as? String ?: run {
            captureMessage("${javaClass.simpleName} started with invalid or missing extra $EXTRA_OVERRIDE_URL")
            finish()
            null
        }

        basicToolbar.title = title
        basicToolbar.setNavigationOnClickListener { finish() }

        airbnbOverrideWebView.settings.run {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
        }

        // Installed before loadUrl so redirects and link taps from the first page already go
        // through it.
        airbnbOverrideWebView.webViewClient = OverrideWebViewClient()
        airbnbOverrideWebView.loadUrl(overrideUrl.toString())
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back steps through WebView history first; only at its start does super.onBackPressed
        // leave the activity.
        if (airbnbOverrideWebView.canGoBack()) {
            airbnbOverrideWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    // Both overloads load the URL in the same view and return true, telling WebView the navigation
    // is handled here; older WebViews call the String overload, newer ones the WebResourceRequest
    // one.
    internal class OverrideWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }
    }

    companion object Launcher {
        /**
         * These keys are the contract between createIntent and onCreate; changing one side alone
         * makes every launch fail the extra checks.
         */
        private const val EXTRA_TITLE = "com.garberen.extra.airbnb_title"
        private const val EXTRA_OVERRIDE_URL = "com.garberen.extras.airbnb_override_url"

        /**
         * Puts both extras onCreate requires.
         */
        fun createIntent(context: Context, title: String, overrideUrl: String): Intent {
            return Intent(context, AirbnbOverrideWebViewActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_OVERRIDE_URL, overrideUrl)
        }
    }
}
