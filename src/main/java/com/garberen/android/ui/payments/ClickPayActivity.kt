/*
 * Reuses PaymentActivity's web view but loads the URL passed in the launching intent instead of
 * the building's payments portal.
 */
package com.garberen.android.ui.payments

import android.content.Context
import android.content.Intent

/** The user's ClickPay page (its redirect address) in a web view. */
class ClickPayActivity : PaymentActivity() {
    override val trackingName = "ClickPay"

    /**
     * Null when the intent carries no URL, in which case PaymentActivity loads nothing.
     */
    override val pageUrl: String?
        get() = intent.getStringExtra(EXTRA_URL)

    companion object {
        private const val EXTRA_URL = "com.garberen.android.extras.clickpay_url"

        @JvmStatic
        fun createIntent(context: Context, url: String?) =
            Intent(context, ClickPayActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
