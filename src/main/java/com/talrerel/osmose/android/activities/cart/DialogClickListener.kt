/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the dialog and clicked button
 * index straight through.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.DialogInterface

class DialogClickListener(private val handler: (DialogInterface, Int) -> (Unit)) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        this.handler(dialog, which)
    }
}
