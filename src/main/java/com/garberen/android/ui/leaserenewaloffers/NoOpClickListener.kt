/*
 * Stateless dialog handler that ignores the click; the button then only dismisses the dialog.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // no op
    }
}
