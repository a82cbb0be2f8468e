/*
 * Reads the stored adjustment value kept under "SATURATION_VALUE" through
 * AppPreferences.getAdjustmentValue.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetSaturationValue : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return AppPreferences.getAdjustmentValue(context, "SATURATION_VALUE")
    }
}
