/*
 * When invoked, it dismisses the dialog captured at construction and ignores the dialog it is
 * passed.
 */
package com.garberen.android.ui.home.myunit

import com.afollestad.materialdialogs.MaterialDialog

class DialogDismissCallback (
    private val dialog: MaterialDialog
): (MaterialDialog) -> Unit {
    fun onDismissRequested(dlg: MaterialDialog) {
        dialog.dismiss()
    }

    override fun invoke(dlg: MaterialDialog) {
        onDismissRequested(dlg)
    }

}
