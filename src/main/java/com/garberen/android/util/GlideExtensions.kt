package com.garberen.android.util

import android.app.Activity
import android.content.Context

/** Glide can't load into an Activity that is finishing or destroyed. */
fun Context.isValidForGlide(): Boolean =
    this !is Activity || !(isFinishing || isDestroyed)
