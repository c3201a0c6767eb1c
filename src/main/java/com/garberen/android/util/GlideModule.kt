/*
 * Registers the app's Glide module so Glide's annotation processor picks it up. applyOptions only
 * defers to the default options.
 */
package com.garberen.android.util

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
    }
}
