/*
 * Enables swipe-to-refresh only while a nested web view is scrolled to its top. Once registered as
 * a lifecycle observer, it adds a scroll listener on start and removes it on stop.
 */
package com.garberen.android.util

import android.view.ViewTreeObserver
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Fixes issue with [SwipeRefreshLayout] when it has a nested scrolling view inside of it.
 */
class NestedWebViewScrollingSwipeRefreshLayoutFixer(private val swipeRefreshLayout: SwipeRefreshLayout,
                                                    private val nestedWebView: WebView) : LifecycleObserver {

    /**
     * Kept as a field so the same listener instance can be removed in onStop. Any scroll in the
     * layout's view tree rechecks the web view's position.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        swipeRefreshLayout.isEnabled = nestedWebView.scrollY == 0
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        swipeRefreshLayout.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        swipeRefreshLayout.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }
}
