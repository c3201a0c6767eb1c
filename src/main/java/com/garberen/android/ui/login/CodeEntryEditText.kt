/*
 * An edit text whose text, hint and background tint are recoloured together from one colour.
 */
package com.garberen.android.ui.login

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

/** The activation code field. */
class CodeEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun setColor(color: Int) {
        setTextColor(color)
        // Alpha 0x99 is 153 out of 255, about 60% opacity, so the hint reads as a dimmer shade of
        // the text colour.
        setHintTextColor(ColorStateList.valueOf(color).withAlpha(0x99))
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
    }
}
