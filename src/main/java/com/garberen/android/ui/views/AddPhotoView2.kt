/*
 * A tappable photo field that inflates its own layout into itself, shows a label read from XML,
 * and lets callers toggle a loading spinner or show a chosen bitmap as the preview. The spinner
 * and image views are looked up by id on each call, so setImagePreview can follow
 * setPreviewLoading(true) directly and clears the spinner itself.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.garberen.android.util.GlideUtils
import com.garberen.pennrosemanagementcontainer.R

class AddPhotoView2 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // The borderless selectable background is read from the theme and used as a foreground
        // ripple; View foregrounds need API 23, so older devices get no ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val attrs = intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
            val typedArray = context.obtainStyledAttributes(attrs)
            val drawable = typedArray.getDrawable(0)
            typedArray.recycle()
            foreground = drawable
        }
        background = ContextCompat.getDrawable(context, R.drawable.inset_field_background)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_add_photo, this)

        // Only views created from XML read the label; a missing addPhotoLabel attribute yields
        // null, which sets empty text.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.AddPhotoView2
            )
            val label = typedArray.getString(R.styleable.AddPhotoView2_addPhotoLabel)
            typedArray.recycle()

            val addPhotoViewLabel: TextView = findViewById(R.id.addPhotoViewLabel)
            addPhotoViewLabel.text = label
        }
    }

    fun setPreviewLoading(loading: Boolean) {
        val addPhotoViewPreviewLoading: ProgressBar = findViewById(R.id.addPhotoViewPreviewLoading)
        addPhotoViewPreviewLoading.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setImagePreview(bitmap: Bitmap) {
        val addPhotoViewPreviewLoading: ProgressBar = findViewById(R.id.addPhotoViewPreviewLoading)
        // Hides the spinner even if setPreviewLoading(false) was never called.
        addPhotoViewPreviewLoading.visibility = View.GONE

        val addPhotoViewImage: ImageView = findViewById(R.id.addPhotoViewImage)
        GlideUtils.getRequestManager(this)
                 .load(bitmap)
                 .into(addPhotoViewImage)
    }
}
