/*
 * Reads the float stored under "CONFIGURATOR_INITIAL_ZOOM" and widens it to a Double.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetInitialZoom : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return AppPreferences.getFloat(context, "CONFIGURATOR_INITIAL_ZOOM").toDouble()
    }
}
