/*
 * Reads the stored adjustment value kept under "CONTRAST_VALUE" through
 * AppPreferences.getAdjustmentValue.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetContrastValue : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return AppPreferences.getAdjustmentValue(context, "CONTRAST_VALUE")
    }
}
