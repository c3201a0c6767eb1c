/*
 * Shows one building tile item in a WebView, either as inline HTML or as a web address, using the
 * kind, content and title extras that newIntent packs into the intent. onCreate checks all three
 * extras first and finishes the screen if any is missing or has the wrong type. It then loads the
 * content and picks a WebViewClient to match. For inline HTML, tapped links leave the view and go
 * to a mail handler or a custom tab. For web pages, navigation stays inside the same view. The
 * type and content fields set in onCreate are read again later by screen tracking, the options
 * menu and the "open with" action.
 */
package com.garberen.android.ui.home.myunit.buildingtiles

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.UrlOpener
import com.garberen.android.util.reportError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_tile_item.*

class TileItemActivity : BaseActivity() {

    // Set from EXTRA_TYPE in onCreate; it decides how content is loaded, whether the screen is
    // tracked and whether the "open with" menu item is shown.
    private lateinit var type: String
    private lateinit var content: String

    override val trackingName: String = "Tile HTML"
    // Only inline HTML tiles are tracked; "web" and "lyft" tiles are not.
    override fun shouldTrackScreen() = type == "html"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstancesState: Bundle?) {
        super.onCreate(savedInstancesState)
        setContentView(R.layout.activity_tile_item)
        // The as? cast yields null for a wrong type, so a bad extra is reported just like a
        // missing one, and the return stops onCreate before any later step reads the unset fields.
        type = intent?.extras?.get(EXTRA_TYPE) as? String ?: run {
            reportError("${this::class.java.simpleName} started with invalid or missing extra $EXTRA_TYPE")
            finish()
            return
        }
        content = intent?.extras?.get(EXTRA_CONTENT) as? String ?: run {
            reportError("${this::class.java.simpleName} started with invalid or missing extra $EXTRA_CONTENT")
            finish()
            return
        }
        // newIntent stores the title as a String, which passes this CharSequence cast.
        title = intent?.extras?.get(EXTRA_TITLE) as? CharSequence ?: run {
            reportError("${this::class.java.simpleName} started with invalid or missing extra $EXTRA_TITLE")
            finish()
            return
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
        tileItemWebView.settings.javaScriptEnabled = true

        tileItemWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        tileItemWebView.isScrollbarFadingEnabled = false

        when (type) {
            "html" -> {
                // No base URL is given, so the HTML string is rendered as-is with UTF-8 encoding.
                tileItemWebView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "UTF-8", null)
                tileItemWebView.webViewClient = ExternalLinkWebViewClient()
            }
            "web", "lyft" -> {
                if (content.isEmpty()) {
                    reportError("A Web Tile has empty content")
                }
                // Content without a scheme is treated as a plain http address
                if (!content.startsWith("http://") && !content.startsWith("https://")) {
                    content = "http://$content"
                }
                tileItemWebView.loadUrl(content)
                // Links the user follows open inside this same WebView.
                tileItemWebView.webViewClient = SameViewWebViewClient()
            }
            else -> {
                // Any other type ends the screen, even though its layout has already been set.
                reportError("${this::class.java.simpleName} cannot handle type: $type")
                finish()
                return
            }
        }
    }

    // Both overloads return true, so the WebView never loads a tapped link itself: mailto: links
    // go to the mail opener, and every other link opens in a custom tab.
    class ExternalLinkWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("mailto:")) {
                UrlOpener.openMailto(url, view.context)
            } else {
                UrlOpener.openCustomTab(url, view.context)
            }
            return true
        }


        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (request.url.toString().startsWith("mailto:")) {
                UrlOpener.openMailto(request.url.toString(), view.context)
            } else {
                UrlOpener.openCustomTab(request.url.toString(), view.context)
            }
            return true
        }
    }

    // Each override calls loadUrl and returns true, which cancels the original navigation and
    // reloads the same address inside this view.
    class SameViewWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Only "web" tiles get the menu item; "lyft" and "html" tiles get none. mutate() keeps the
        // white tint from changing other users of the same icon drawable.
        if (type == "web") {
            menuInflater.inflate(R.menu.menu_web_page, menu)
            val drawable = menu.findItem(R.id.action_open_with).icon
            drawable.mutate()
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            // The Up arrow in the action bar acts the same as the Back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_open_with -> {
                // By this point content already carries the scheme added in onCreate.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content))
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }


    companion object {
        private const val EXTRA_TYPE =
            "com.garberen.android.extras.tile_item.type"
        private const val EXTRA_CONTENT =
            "com.garberen.android.extras.tile_item.content"
        private const val EXTRA_TITLE =
            "com.garberen.android.extras.tile_item.title"

        /**
         * This lets Java callers use it as TileItemActivity.newIntent.
         */
        @JvmStatic
        fun newIntent(context: Context, type: String, content: String, title: String) =
            Intent(context, TileItemActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_TITLE, title)
    }
}
