/*
 * Returns the current screenshot overlay mode id that ScreenshotOverlayModes gives for the
 * context.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.ScreenshotOverlayModes

object GetContextValue : (Context) -> Int {
    override fun invoke(context: Context): Int {
        return ScreenshotOverlayModes.getModeId(context)
    }

}
