package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Told when the check box of a configuration of a list changes. */
interface OnConfigurationChecked {
    fun onConfigurationCheckChanged(config: Configuration, newValue: Boolean)
}
