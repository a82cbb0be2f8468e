package com.talrerel.osmose.android.activities.cart

import android.view.View
import android.widget.AdapterView
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Stores the visualization mode chosen in the catalog_view_mode spinner; without AR its entry is
 * absent, so position 1 is the server default.
 */
class VisualizationModeSelectionListener(val arModeAvailable: Boolean) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val modes = if (arModeAvailable)
            listOf(Mode3d.VIEWER, Mode3d.AR, Mode3d.SERVER_DEFAULT)
        else
            listOf(Mode3d.VIEWER, Mode3d.SERVER_DEFAULT)
        if (position in modes.indices) {
            AppPreferences.setVisualizationMode(modes[position])
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Nothing
    }
}
