/*
 * Reads the output height, stored as an int under SCREENSHOTATOR_OUTPUT_HEIGHT, and widens it to
 * Double.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object GetResolutionY : (Context) -> Double {
    override fun invoke(context: Context): Double = AppPreferences.getInt(context, "SCREENSHOTATOR_OUTPUT_HEIGHT").toDouble()
}
