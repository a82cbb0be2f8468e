package com.talrerel.osmose.android.util

import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentManager
import com.talrerel.osmose.android.activities.dialog.ConfirmDialogFragment
import com.talrerel.osmose.android.activities.dialog.NoCancelDialogFragment
import com.talrerel.osmose.android.medley.R

/** Tag of the terms of use dialog. */
private const val TERMS_OF_USE_TAG = "terms_of_use_dialog_tag"

/**
 * Shows the terms of use of the company named by `terms_of_use_company_name`. A mandatory
 * presentation offers only the acceptance; otherwise it can be closed. [listener] hears the button
 * pressed.
 */
fun presentTermsOfUse(
    context: Context,
    fragmentManager: FragmentManager,
    listener: DialogInterface.OnClickListener,
    mandatory: Boolean
) {
    val title = context.getString(R.string.display_terms_of_use)
    val message = context.getString(
        R.string.terms_of_use_text,
        context.getString(R.string.terms_of_use_company_name)
    )
    val dialog = if (mandatory) {
        NoCancelDialogFragment.newInstance(title, message, context.getString(R.string.terms_of_use_accept))
    } else {
        ConfirmDialogFragment.newInstance(false, title, message, context.getString(R.string.terms_of_use_accept))
    }
    dialog.isCancelable = !mandatory
    dialog.setClickListener(listener)
    dialog.show(fragmentManager, TERMS_OF_USE_TAG)
}
