package com.garberen.android.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.Key
import java.io.File

/** Glide can't load into an Activity that is finishing or destroyed. */
fun Context.isValidForGlide(): Boolean =
    this !is Activity || !(isFinishing || isDestroyed)

fun ImageView.loadImageUrl(url: String?, placeholder: Drawable? = null, scaleType: ImageView.ScaleType? = null) {
    if (!context.isValidForGlide()) return
    // Keeps the current scale type when none is given.
    scaleType?.let { this.scaleType = it }
    GlideUtils.getRequestManager(this).load(url).placeholder(placeholder).into(this)
}

fun loadImage(imageView: ImageView, file: File, scaleType: ImageView.ScaleType, signature: Key, placeholder: Drawable?) {
    if (!imageView.context.isValidForGlide()) return
    imageView.scaleType = scaleType
    // The signature is part of Glide's cache key, so a new signature reloads the same file.
    GlideUtils.getRequestManager(imageView).load(file).signature(signature).placeholder(placeholder).into(imageView)
}
