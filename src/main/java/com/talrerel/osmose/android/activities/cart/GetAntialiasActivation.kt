/*
 * Reads the boolean preference stored under "ANTIALIAS_ACTIVATION" for the given context.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetAntialiasActivation : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return AppPreferences.getBoolean(context, "ANTIALIAS_ACTIVATION")
    }
}
