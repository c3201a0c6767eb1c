/*
 * Reports that the option at a position was checked or unchecked.
 */
package com.garberen.android.ui.premoveinchecklist

interface ItemCheckListener {
    fun onOptionChecked(checkedPosition: Int, isChecked: Boolean)

}
