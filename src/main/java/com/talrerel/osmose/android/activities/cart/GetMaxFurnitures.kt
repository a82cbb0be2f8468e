/*
 * Reads the int stored under CONFIGURATION_MAX_COUNT as a Double, the type SetMaxFurnitures takes
 * back.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetMaxFurnitures : (Context) -> Double {
    override fun invoke(context: Context): Double = AppPreferences.getInt(context, "CONFIGURATION_MAX_COUNT").toDouble()
}
