package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Told of a click on a configuration of a list. */
interface OnConfigurationClicked {
    fun onConfigurationClicked(config: Configuration)
}
