package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Opens the datasheet of a configured furniture; told when its variant is chosen. */
interface DatasheetOpener {
    fun openDatasheet(configuration: Configuration)

    fun onVariantChanged()
}
