/*
 * Stores the Double as a float under CONFIGURATOR_INITIAL_ZOOM, so digits beyond float precision
 * are dropped.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object SetDistance : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        AppPreferences.setFloat(context, "CONFIGURATOR_INITIAL_ZOOM", newValue.toFloat())
    }
}
