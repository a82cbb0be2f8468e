/*
 * Returns the filter parameter stored as "ROTATION_FILTER_BETA"; the context argument is not used.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetRotationFilterBeta : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return AppPreferences.getFilterParameter("ROTATION_FILTER_BETA")
    }
}
