package com.garberen.android.ui.premoveinchecklist

import f.a.a.d

internal class DismissDialogAction(private val dialog: d): (d) -> Unit {
    override fun invoke(it: d) {
        dismissDialog(it)
    }

    private fun dismissDialog(it: d) {
        dialog.dismiss()
    }
}
