/*
 * Watches WebView navigations for one fixed custom-scheme URL and, when it appears, runs the
 * supplied callback and cancels that load. Both shouldOverrideUrlLoading overloads funnel into
 * handleUrl, so old and new WebView versions behave alike; any other URL returns false and loads
 * normally.
 */
package com.garberen.android.ui.airbnb

import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garberen.android.util.RefreshingWebViewClient

class AirbnbReAuthWebViewClient(
        private val handleAirbnbReAuthUrl: () -> Unit,
        swipeRefreshLayout: SwipeRefreshLayout
) : RefreshingWebViewClient(swipeRefreshLayout) {

    /**
     * Exact string comparison: an added query, fragment or trailing slash will not match.
     */
    private fun isReAuthUrl(url: String): Boolean = url == "exampleapp-container://airbnb_reauth"

    private fun handleUrl(url: String): Boolean {
        val isReAuthUrl = isReAuthUrl(url)
        if (isReAuthUrl) {
            handleAirbnbReAuthUrl()
        }
        // Returning true stops the WebView from trying to load the custom scheme itself.
        return isReAuthUrl
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return handleUrl(url)
    }
}
