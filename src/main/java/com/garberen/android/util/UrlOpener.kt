/*
 * Starts external views for URLs: a mail composer for mailto links and a Custom Tab with a themed
 * toolbar for web pages. @JvmStatic lets Java callers use both methods without INSTANCE.
 */
package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.garberen.pennrosemanagementcontainer.R

object UrlOpener {
    private fun addHttpsScheme(url: String): String =
            if (!url.startsWith("https://", true)
                    && !url.startsWith("http://", true)) {
                "https://$url"
            } else url

    @JvmStatic
    fun openMailto(url: String, context: Context) {
        // Removes every "mailto:" occurrence and then adds exactly one back, so both "mailto:a@b"
        // and a bare address work.
        val email = url.replace("mailto:", "")

        Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:$email")
            // startActivity throws ActivityNotFoundException when no app handles ACTION_SENDTO.
            context.startActivity(this)
        }
    }

    @JvmStatic
    fun openCustomTab(url: String, context: Context) {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.setToolbarColor(context.getThemedColor(R.attr.colorPrimary))

        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(context, Uri.parse(addHttpsScheme(url)).normalizeScheme())
    }
}
