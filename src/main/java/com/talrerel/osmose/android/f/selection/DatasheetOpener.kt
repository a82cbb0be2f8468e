package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Opens the datasheet of a configured furniture. */
interface DatasheetOpener {
    fun openDatasheet(configuration: Configuration)
}
