/*
 * Wraps a Kotlin lambda as a DialogInterface.OnClickListener, forwarding the dialog and the
 * clicked index.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.DialogInterface

internal class DialogClickAdapter(private val action: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) = action(di, i)
}
