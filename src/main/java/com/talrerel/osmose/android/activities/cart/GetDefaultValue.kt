/*
 * Returns the help-shown preference, the value CheckedChangeHandler stores; the context is unused.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetDefaultValue : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean = AppPreferences.isHelpShown()
}
