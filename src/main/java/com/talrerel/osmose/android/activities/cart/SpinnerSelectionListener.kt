package com.talrerel.osmose.android.activities.cart

import android.view.View
import android.widget.AdapterView
import com.talrerel.osmose.android.util.AppPreferences

/** Stores the selected position of a settings spinner under its parameter. */
class SpinnerSelectionListener(val appParameter: String) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        AppPreferences.setInt(parent.context, appParameter, position)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Nothing
    }
}
