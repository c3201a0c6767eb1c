/*
 * Links a SwipeRefreshLayout's spinner to a WebView's loading. The spinner shows when a page
 * starts and hides when the page finishes or a resource or HTTP error is reported, with error
 * details logged. The class is open for subclassing, and overrides must keep calling these methods
 * for the spinner to stay in step.
 */
package com.garberen.android.util

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import timber.log.Timber

open class RefreshingWebViewClient(private val swipeRefreshLayout: SwipeRefreshLayout) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        swipeRefreshLayout.isRefreshing = false
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        swipeRefreshLayout.isRefreshing = true
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        Timber.d("error: %s", error.toString())
        // Both error callbacks also fire for subresources, so a single failed image can hide the
        // spinner before onPageFinished.
        swipeRefreshLayout.isRefreshing = false
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        Timber.d("errorResponse: %s", errorResponse?.data)
        swipeRefreshLayout.isRefreshing = false
        super.onReceivedHttpError(view, request, errorResponse)
    }
}
