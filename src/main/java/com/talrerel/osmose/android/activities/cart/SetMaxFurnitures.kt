/*
 * Writes the Double under CONFIGURATION_MAX_COUNT as an int, truncating toward zero: 12.7 is
 * stored as 12.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object SetMaxFurnitures : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        AppPreferences.setInt(context, "CONFIGURATION_MAX_COUNT", newValue.toInt())
    }
}
