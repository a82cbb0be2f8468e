package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

/**
 * Position of the stored visualization mode in the catalog_view_mode entries (viewer, AR, server
 * default). Without AR its entry is left out, so the server default moves up one place.
 */
class GetVisualizationModeSelection(val arModeAvailable: Boolean) : (Context) -> Int {
    override fun invoke(context: Context): Int =
        when (UnlockModeSwitchMap.`$SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d`[
                AppPreferences.getVisualizationMode(context).ordinal]) {
            2 -> 1
            3 -> if (arModeAvailable) 2 else 1
            else -> 0
        }
}
