/*
 * Phone helpers: whether the device has telephony, an ACTION_DIAL intent that opens the dialer
 * with a number filled in but does not place a call, and copying a number to the clipboard.
 */
package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object PhoneUtils {
    fun hasPhoneCapability(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /**
     * A null phone becomes an empty tel: number.
     */
    fun makeDialIntent(phone: String?): Intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.orEmpty(), null))

    fun copyPhoneNumberToClipboard(context: Context, phone: String?) = setClipboard(context, phone.orEmpty())
}
