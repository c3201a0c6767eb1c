package com.garberen.android.ui.login

import android.content.res.ColorStateList
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

object LoginViewUtils {
    /** Connects [side] of the view [viewId] to [targetSide] of [targetId]. */
    fun applyMargins(layout: ConstraintLayout, viewId: Int, side: Int, targetId: Int, targetSide: Int) {
        // Clones the layout's current constraints so the others are kept. It changes one
        // connection and applies the result back.
        ConstraintSet().apply {
            clone(layout)
            connect(viewId, side, targetId, targetSide)
            applyTo(layout)
        }
    }

    /** Lets the view [viewId] fill its parent, connecting its [side] to the parent's. */
    fun applySize(layout: ConstraintLayout, viewId: Int, side: Int) {
        ConstraintSet().apply {
            clone(layout)
            connect(viewId, side, ConstraintSet.PARENT_ID, side)
            // MATCH_CONSTRAINT makes the height follow the constraints rather than the content.
            constrainHeight(viewId, ConstraintSet.MATCH_CONSTRAINT)
            applyTo(layout)
        }
    }

    /** Dims the hint to the text's colour. */
    fun applyHintTint(editText: EditText) {
        // Alpha 0x99 of 0xFF is about 60% opaque.
        editText.setHintTextColor(ColorStateList.valueOf(editText.currentTextColor).withAlpha(0x99))
    }
}
