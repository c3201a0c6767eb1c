/*
 * Tints each menu item's icon with one color by wrapping the drawable and setting its tint, and
 * items without an icon are skipped.
 */
package com.garberen.android.util

import android.view.Menu
import android.view.MenuItem
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Menu.tintMenuIcons(@ColorInt color: Int) {
    for (index in 0 until size()) {
        val item = getItem(index)
        tintMenuItem(item, color)
    }
}

private fun tintMenuItem(menuItem: MenuItem, @ColorInt color: Int) {
    menuItem.icon?.let {
        val wrapped = DrawableCompat.wrap(it)
        // Mutating gives this icon its own state, so the tint does not carry over to other uses of
        // the same drawable.
        it.mutate()

        DrawableCompat.setTint(wrapped, color)

        menuItem.icon = wrapped
    }
}
