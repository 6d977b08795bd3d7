/*
 * A single shared click listener that only dismisses the dialog whose button was pressed.
 */
package com.obveren.attendance.fragments.individual_collection

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
