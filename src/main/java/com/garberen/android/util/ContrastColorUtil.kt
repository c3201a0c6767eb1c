/*
 * Returns black or white, whichever has the higher contrast ratio against the given color, with
 * ties going to white; ColorUtils requires that color to be opaque.
 */
@file:JvmName("ContrastColorUtil")

package com.garberen.android.util

import android.graphics.Color
import androidx.core.graphics.ColorUtils

fun getContrastColor(color: Int): Int {
    val contrastWithBlack = ColorUtils.calculateContrast(Color.BLACK, color)
    val contrastWithWhite = ColorUtils.calculateContrast(Color.WHITE, color)
    return if (contrastWithBlack > contrastWithWhite) Color.BLACK else Color.WHITE
}
