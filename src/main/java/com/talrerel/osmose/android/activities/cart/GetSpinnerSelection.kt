package com.talrerel.osmose.android.activities.cart

import android.content.Context
import com.talrerel.osmose.android.util.AppPreferences

/** The selected position of a settings spinner is the integer stored under its parameter. */
class GetSpinnerSelection(val appParameter: String) : (Context) -> Int {
    override fun invoke(context: Context): Int = AppPreferences.getInt(context, appParameter)
}
