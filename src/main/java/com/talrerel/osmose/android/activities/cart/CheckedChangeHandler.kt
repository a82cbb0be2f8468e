/*
 * Handles a checked change by saving the checked state as the help-shown preference; the button
 * itself is ignored.
 */
package com.talrerel.osmose.android.activities.cart

import android.widget.CompoundButton
import com.talrerel.osmose.android.util.AppPreferences

object CheckedChangeHandler : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, isChecked: Boolean) {
        AppPreferences.setHelpShown(isChecked)
    }
}
