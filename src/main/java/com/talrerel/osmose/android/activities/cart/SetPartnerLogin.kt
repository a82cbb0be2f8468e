/*
 * Saves the given string under "ECOLIX_LOGIN", where GetPartnerLogin reads it back.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object SetPartnerLogin : (Context, String) -> Unit {
    override fun invoke(context: Context, newValue: String) {
        AppPreferences.setString(context, "ECOLIX_LOGIN", newValue)
    }
}
