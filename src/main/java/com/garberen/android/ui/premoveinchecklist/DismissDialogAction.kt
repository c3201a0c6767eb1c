package com.garberen.android.ui.premoveinchecklist

import com.afollestad.materialdialogs.MaterialDialog as d

internal class DismissDialogAction(private val dialog: d): (d) -> Unit {
    override fun invoke(it: d) {
        dismissDialog(it)
    }

    private fun dismissDialog(it: d) {
        dialog.dismiss()
    }
}
