/*
 * Shows a logo image of fixed size that opens a web page when tapped. The size comes from
 * dimension resources read once when the view is built. The click listener starts a view intent
 * for the address returned by getMindbodyUri.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.garberen.pennrosemanagementcontainer.R

/**
 * Mindbody branding logo that launches a Mindbody site.
 */
class MindbodyLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                       defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {

    private val width = context.resources.getDimension(R.dimen.mindbody_logo_width).toInt()

    private val height = context.resources.getDimension(R.dimen.mindbody_logo_height).toInt()

    init {
        setImageResource(R.drawable.mindbody_logo)
        contentDescription = context.getString(R.string.content_description_mindbody_logo)
        setOnClickListener(LogoClickListener(context))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's measure specs and always reports the resource size, so layout
        // params cannot stretch or shrink the view.
        setMeasuredDimension(width, height)
    }

    private class LogoClickListener(private val context: Context) : View.OnClickListener {

        /**
         * Launches the intent with the context captured when the view was built, not the clicked
         * view's context.
         */
        override fun onClick(view: View) {
            context.startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(getMindbodyUri()))
        }
    }
}
