/*
 * Shows one web page in a WebView. The page address and screen name are stored in the fragment's
 * arguments by newInstance and read back in onCreate, which fails at once if either is absent.
 * onViewCreated then installs a WebViewClient and starts the load with the headers from
 * DoormanHeaders.getAuthHeaders(). The client shows a progress bar while each page loads and hands
 * mailto: and tel: links to other apps. canGoBack and goBack let the hosting screen send back
 * presses to the WebView's history.
 */
package com.garberen.android.ui.events

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.garberen.android.network.DoormanHeaders
import com.garberen.android.util.BaseFragment
import com.garberen.pennrosemanagementcontainer.R

class WebViewFragment : BaseFragment() {
    /**
     * Backed by the lateinit gaScreenName, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    override val trackingName: String
        get() {
            return gaScreenName
        }

    private lateinit var url: String
    private lateinit var gaScreenName: String

    /**
     * Looks the WebView up on every call, so this reports false when the view has not been created
     * yet or has been destroyed.
     */
    fun canGoBack(): Boolean {
        val webView = view?.findViewById<WebView>(R.id.webViewFragmentWebView)
        return webView?.canGoBack() ?: false
    }

    fun goBack() {
        view?.findViewById<WebView>(R.id.webViewFragmentWebView)?.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values are required, so a fragment built without newInstance fails here instead of
        // loading an empty page.
        url = arguments?.getString(ARG_URL) ?: throw IllegalStateException(
            "ARG_URL not passed"
        )
        gaScreenName = arguments?.getString(ARG_GA_SCREEN_NAME) ?: throw IllegalStateException(
            "ARG_GA_SCREEN_NAME not passed"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.webViewFragmentWebView)

        webView.webViewClient = object : WebViewClient() {
            // Opens mailto: and tel: links in the matching app instead of the web view

            private fun handleUrl(urlString: String): Boolean {
                // Compares the text before the first colon. For example, "tel:123" yields "tel",
                // and a string with no colon yields itself and falls through to false. The match
                // is case-sensitive.
                return when (urlString.split(":")[0]) {
                    "mailto" -> {
                        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(urlString))
                        startActivity(emailIntent)
                        // Returning true tells the WebView the URL was handled, so it does not try
                        // to navigate to it.
                        true
                    }
                    "tel" -> {
                        val telIntent = Intent(Intent.ACTION_DIAL, Uri.parse(urlString))
                        startActivity(telIntent)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.webViewFragmentProgressBar)?.let {
                    it.isVisible = false
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.webViewFragmentProgressBar)?.let {
                    it.isVisible = true
                }
            }

            // Older platform versions call this String overload. Newer ones call the request
            // overload below, and both defer to handleUrl first.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(url) || super.shouldOverrideUrlLoading(view, url)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                return handleUrl(url) || super.shouldOverrideUrlLoading(view, request)
            }
        }

        // The extra headers apply only to this initial load. Links the user follows later are
        // loaded by the WebView without them.
        webView.loadUrl(url, DoormanHeaders.getAuthHeaders())
    }

    companion object {
        private const val ARG_URL = "ARG_URL"
        private const val ARG_GA_SCREEN_NAME = "ARG_GA_SCREEN_NAME"

        fun newInstance(url: String, gaScreenName: String): WebViewFragment {
            val args = Bundle()
            args.putString(ARG_URL, url)
            args.putString(ARG_GA_SCREEN_NAME, gaScreenName)
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
