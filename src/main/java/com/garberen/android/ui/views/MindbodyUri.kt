package com.garberen.android.ui.views

import android.net.Uri

/**
 * Parsed on first use, then shared by every caller of getMindbodyUri.
 */
private val MINDBODY_URI by lazy { Uri.parse("https://www.mindbodyonline.com") }

fun getMindbodyUri(): Uri {
    return MINDBODY_URI
}
