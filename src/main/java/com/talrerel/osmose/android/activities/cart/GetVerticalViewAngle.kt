/*
 * Reads the int stored under SCREENSHOTATOR_VIEW_ANGLE_VERTICAL as a Double, for callers that work
 * in Double.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetVerticalViewAngle : (Context) -> Double {
    override fun invoke(context: Context): Double = AppPreferences.getInt(context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL").toDouble()
}
