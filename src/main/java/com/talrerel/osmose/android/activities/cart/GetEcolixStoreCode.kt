/*
 * Reads the ECOLIX_STORE_CODE string from AppPreferences; the object itself is the (Context) ->
 * String getter.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetEcolixStoreCode : (Context) -> String {
    override fun invoke(context: Context): String = AppPreferences.getString(context, "ECOLIX_STORE_CODE")
}
