/*
 * Writes the given string under ECOLIX_PASSWORD in AppPreferences, the key GetEcolixPassword reads
 * back.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object SetEcolixPassword : (Context, String) -> Unit {
    override fun invoke(context: Context, newValue: String) {
        AppPreferences.setString(context, "ECOLIX_PASSWORD", newValue)
    }
}
