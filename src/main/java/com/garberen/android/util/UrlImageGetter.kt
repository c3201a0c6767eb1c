/*
 * Supplies drawables for images in HTML text. getDrawable returns an empty placeholder at once and
 * starts a Glide bitmap load for the source URL. When the bitmap arrives, the target scales it on
 * the TextView's thread, gives the placeholder the bitmap and its bounds, and resets the text so
 * the layout is measured again with the real size. If the context is not valid for Glide, no load
 * starts and the placeholder stays empty.
 */
package com.garberen.android.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A class for loading a [Drawable] from a url for use with Android's TextView.
 */
class UrlImageGetter(private val context: Context, private val textView: TextView): Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val urlDrawable = UrlDrawable(context.resources)

        val target = UrlDrawableTarget(urlDrawable)
        if (context.isValidForGlide()) {
            GlideUtils.getRequestManager(context)
                .asBitmap()
                .load(source)
                .into(target)
        }

        return urlDrawable
    }

    private inner class UrlDrawableTarget(private val urlDrawable: UrlDrawable): SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
            val bitmapDrawable = BitmapDrawable(context.resources, resource)

            // Posting moves the sizing and the text reset onto the TextView's thread after Glide
            // delivers the bitmap.
            textView.post {
                val intrinsicHeight = bitmapDrawable.intrinsicHeight
                val intrinsicWidth = bitmapDrawable.intrinsicWidth
                var newWidth = intrinsicWidth
                var newHeight = intrinsicHeight

                val sysWidthPixels = Resources.getSystem().displayMetrics.widthPixels
                // xdpi is pixels per inch, so the margin is about one inch of screen.
                val marginPx = Resources.getSystem().displayMetrics.xdpi

                // scale wide images to the screen width, less a margin.
                if (intrinsicWidth >= sysWidthPixels || abs(intrinsicWidth - sysWidthPixels) <= marginPx) {
                    newWidth = (sysWidthPixels - marginPx).roundToInt()

                    // This is integer arithmetic with the multiply done before the divide, so an
                    // 800x400 image becomes 660x330.
                    val newHeightFloat = intrinsicHeight * newWidth / intrinsicWidth
                    newHeight = newHeightFloat
                }

                val rect = Rect(0, 0, newWidth, newHeight)
                bitmapDrawable.bounds = rect

                urlDrawable.bounds = rect
                urlDrawable.drawable = bitmapDrawable

                // force a re-layout
                textView.text = textView.text
                textView.invalidate()
            }
        }
    }

    /**
     * The placeholder starts with empty bounds and draws nothing until the target sets its inner
     * drawable and bounds.
     */
    private class UrlDrawable(resources: Resources): BitmapDrawable(resources) {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }
}
