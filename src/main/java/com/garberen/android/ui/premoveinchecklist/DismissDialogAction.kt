/*
 * Dialog callback that dismisses the dialog given at construction and ignores the dialog it is
 * invoked with.
 */
package com.garberen.android.ui.premoveinchecklist

import com.afollestad.materialdialogs.MaterialDialog

internal class DismissDialogAction(private val dialog: MaterialDialog): (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        dismissDialog(it)
    }

    private fun dismissDialog(it: MaterialDialog) {
        dialog.dismiss()
    }
}
