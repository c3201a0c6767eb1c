/*
 * Returns theme colours as six-digit hex strings without alpha. Integer.toHexString of an opaque
 * colour gives eight digits, and dropping the first two removes the alpha: 0xFF336699 becomes
 * "ff336699", then "336699".
 */
package com.garberen.android.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.garberen.pennrosemanagementcontainer.R

class HexColors {

    companion object ColorHex {
        fun getHeaderColorHex( context: Context): String {
            var headerGradientHex = Integer.toHexString(ContextCompat.getColor(context, R.color.colorHeader))
            headerGradientHex = headerGradientHex.substring(2)
            return headerGradientHex
        }

        fun getOnPrimaryColorHex( context: Context): String {
            var onPrimaryHex = Integer.toHexString(ContextCompat.getColor(context, R.color.colorOnPrimary))
            onPrimaryHex = onPrimaryHex.substring(2)
            return onPrimaryHex
        }
    }


}
