package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserConfiguration

/** The screen holding a chooser's tabs, told by the chooser's controller when its sections are loaded. */
interface ChooserContainerListener {
    /** The sections of [configuration] are loaded: the container makes its tabs of them. */
    fun onSectionsReady(configuration: ChooserConfiguration)
}
