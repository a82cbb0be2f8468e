/*
 * Returns the string stored under "ECOLIX_LOGIN", the key SetPartnerLogin writes.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetPartnerLogin : (Context) -> String {
    override fun invoke(context: Context): String = AppPreferences.getString(context, "ECOLIX_LOGIN")
}
