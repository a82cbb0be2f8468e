/*
 * Stores the vertical view angle as an Int. toInt truncates toward zero, so 45.9 becomes 45 and
 * -2.7 becomes -2.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object SetVerticalViewAngle : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        AppPreferences.setInt(context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL", newValue.toInt())
    }
}
