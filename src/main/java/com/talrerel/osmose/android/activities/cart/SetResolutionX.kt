/*
 * Writes the width under SCREENSHOTATOR_OUTPUT_WIDTH as an int, truncating toward zero: 1920.8
 * becomes 1920.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

object SetResolutionX : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        AppPreferences.setInt(context, "SCREENSHOTATOR_OUTPUT_WIDTH", newValue.toInt())
    }
}
