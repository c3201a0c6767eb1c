/*
 * Shows a web page in a full-screen WebView with JavaScript enabled. Subclasses pick the page by
 * overriding pageUrl, which defaults to the current building's payments portal URL.
 */
package com.garberen.android.ui.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberen.android.Application
import com.garberen.android.util.BaseActivity

/** The building's payments portal in a web view: the payment itself is the portal's. */
open class PaymentActivity : BaseActivity() {
    override val trackingName = "Payments"

    protected open val pageUrl: String?
        get() = Application.getInstance().building?.paymentsPortalUrl

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // off to a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // A null URL, including the case of no current building, leaves the page blank.
        pageUrl?.let { webView.loadUrl(it) }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, PaymentActivity::class.java)
    }
}
