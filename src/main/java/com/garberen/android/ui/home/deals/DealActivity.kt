/*
 * Shows one `Deal` received as a parcelable extra: a cover image, the company as the toolbar
 * title, and HTML details with images fetched by URL. The redeem button branches on
 * `redemptionType`. "instructions" shows a dialog whose web view loads the redemption page with
 * headers from `DoormanHeaders.getAuthHeaders()`. "web" opens `redemptionUrl` in a custom tab. The
 * dialog and web view are created lazily and then reused, so the page loads only once per
 * activity. The dialog is hidden on pause and dismissed on destroy.
 */
package com.garberen.android.ui.home.deals

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.appbar.AppBarLayout
import com.garberen.android.analytics.EventTracker
import com.garberen.android.model.Deal
import com.garberen.android.network.DoormanHeaders
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.UrlImageGetter
import com.garberen.android.util.UrlOpener
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setVisible
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_deal.*

class DealActivity: BaseActivity() {

    companion object {
        /**
         * The extra key must match the one read in `onCreate`.
         */
        fun createIntent(context: Context, deal: Deal): Intent {
            return Intent(context, DealActivity::class.java).apply {
                putExtra("md.extras.deal", deal)
            }
        }
    }

    // `noAutoDismiss` keeps the dialog open after button presses. The done button only hides it,
    // so the dialog and its loaded page survive until the next show.
    private val redemptionDialog: MaterialDialog by lazy {
        MaterialDialog(this).apply {
            customView(R.layout.dialog_deal_redemption)
            positiveButton(R.string.deal_redemption_dialog_button_text_done) { dialog ->
                dialog.hide()
            }
            noAutoDismiss()
        }
    }

    // Reading this first creates `redemptionDialog`. If the layout has no such web view, the value
    // is null and the safe calls in `showRedemptionPage` skip loading.
    private val webView: WebView? by lazy {
        // The redemption views live in the dialog's custom view.
        val dialogView = redemptionDialog.getCustomView()
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.dealRedemptionLoadingProgressBar)
        dialogView.findViewById<WebView>(R.id.dealRedemptionWebView)?.apply {
            // The progress bar is shown while a page starts loading and hidden once loading
            // finishes.
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressBar?.setVisible(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar?.setVisible(false)

                    // Let the web view wrap its content once the page has loaded.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Setting the height alone does not trigger a new layout. Reassigning
                    // `layoutParams` does, so the view resizes to its content.
                    layoutParams = layoutParams
                }
            }
        }
    }

    override val trackingName: String = ""

    // The listener in `onCreate` sets this to true only when the vertical offset is 0, meaning the
    // app bar is fully expanded.
    private var appBarExpanded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal)

        // Without a deal extra, the activity finishes and returns before tracking or binding
        // anything.
        val deal = intent.extras?.getParcelable<Deal>("md.extras.deal") ?: return finish()
        EventTracker.trackDealViewed(deal)

        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            appBarExpanded = (verticalOffset == 0)
        })
        dealToolbar.setNavigationOnClickListener { onBackPressed() }

        dealCoverImage.loadImageUrl(deal.coverImageUrl)
        dealToolbar.title = deal.company
        dealDetails.also {
            val imageGetter = UrlImageGetter(this, it)
            // API 24 and above use the compact-mode overload. Older versions use the deprecated
            // one. Both pass `imageGetter` so inline images load into `dealDetails`.
            it.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(deal.details, Html.FROM_HTML_MODE_COMPACT, imageGetter, null)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(deal.details, imageGetter, null)
            }
        }

        deal.also {
            redeemButton.setOnClickListener {
                // Any other `redemptionType` makes the tap do nothing.
                when (deal.redemptionType) {
                    "instructions" -> showRedemptionPage(deal)
                    "web" -> openWebDeal(deal)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The dialog is hidden rather than dismissed, so its web view keeps the loaded page when
        // the activity resumes.
        redemptionDialog.hide()
    }

    override fun onDestroy() {
        super.onDestroy()
        redemptionDialog.dismiss()
    }

    /** Shows the deal's redemption page in a dialog. */
    private fun showRedemptionPage(deal: Deal) {
        val url = "https://manage.residentportal.example/api/deals/${deal.id}/redeem_webview.html"
        // `url` stays null until a load has started. Later taps just show the dialog with the page
        // already loaded.
        if (webView?.url == null) {
            // Only load the page when nothing has been loaded yet.
            webView?.loadUrl(url, DoormanHeaders.getAuthHeaders())
        }
        redemptionDialog.show()
    }

    /** Opens the deal's redemption URL. */
    private fun openWebDeal(deal: Deal) {
        // `requireNotNull` throws `IllegalArgumentException` with this message when the URL is
        // null, so tracking and opening happen only when a URL exists.
        val redemptionUrl = requireNotNull(deal.redemptionUrl) { "Web deal does not have a URL" }
        EventTracker.trackWebDealRedeemed(deal)
        UrlOpener.openCustomTab(
                url = redemptionUrl,
                context = this
        )
    }
}
