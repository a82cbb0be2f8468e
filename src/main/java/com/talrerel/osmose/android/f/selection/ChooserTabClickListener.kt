/*
 * Declares a single-method callback that is handed a ChooserTab when invoked.
 */
package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.android.home.ChooserTab

interface ChooserTabClickListener {
    fun onChooserTabClicked(tab: ChooserTab)
}
