package com.garberen.android.ui.home.myunit

import f.a.a.d_2

class DialogDismissCallback (
    private val dialog: d_2
): (d_2) -> Unit {
    fun onDismissRequested(dlg: d_2) {
        dialog.dismiss()
    }

    override fun invoke(dlg: d_2) {
        onDismissRequested(dlg)
    }

}
