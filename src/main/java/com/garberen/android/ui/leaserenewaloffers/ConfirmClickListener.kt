/*
 * Dialog button handler that, when pressed, submits the stored option id through the renew
 * listener's view model.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.DialogInterface

class ConfirmClickListener(
    private val optionId: String,
    private val renewClickListener: RenewClickListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        renewClickListener.viewModel.selectOption(optionId)
    }
}
