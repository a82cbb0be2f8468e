package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/** Told of the part or theme chosen in a part chooser list. */
interface ItemSelectionListener {
    fun onItemSelected(item: PartChooserItem)
}
