/*
 * Turns a list of buildings into radio buttons, one per building. It reads back the checked
 * button's id from its tag and tints every button with the last colour set.
 */
package com.garberen.android.ui.login

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.widget.CompoundButtonCompat
import com.garberen.android.api.auth.AvailableBuilding

/** Lets the user pick one of the available buildings. */
class BuildingSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {
    /**
     * Remembered so that buttons added by a later setBuildings get the colour too.
     */
    private var color: Int? = null

    /**
     * With nothing checked the id is -1, no view is found, and the result is null.
     */
    val selectedBuildingId: String?
        get() = findViewById<RadioButton>(checkedRadioButtonId)?.tag as String?

    fun setBuildings(buildings: List<AvailableBuilding>) {
        // Replacing the buttons also drops any earlier choice.
        removeAllViews()
        buildings.forEach { building ->
            addView(RadioButton(context).apply {
                // A unique id lets RadioGroup keep only one button checked.
                id = generateViewId()
                tag = building.id
                text = building.name
                color?.let { applyColor(this, it) }
            })
        }
    }

    fun clearSelection() = clearCheck()

    fun setColor(color: Int) {
        this.color = color
        for (i in 0 until childCount) applyColor(getChildAt(i) as RadioButton, color)
    }

    private fun applyColor(button: RadioButton, color: Int) {
        button.setTextColor(color)
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
    }
}
