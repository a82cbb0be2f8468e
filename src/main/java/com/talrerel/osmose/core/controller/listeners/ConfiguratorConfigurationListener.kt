package com.talrerel.osmose.core.controller.listeners

import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.model.objects.server.Accessory

/** Hears the configurator's changes to the chosen parts of a configuration (the choosers). */
interface ConfiguratorConfigurationListener {
    /** The parts selected in the configuration changed. */
    fun refreshPartSelection()

    fun onItemLoadingStateChanged(newProgress: DrawingEditorPresenter.LoadingProgress)

    fun refreshProductRangeMenu()

    /** The shades of [accessory] must be shown (the accessory was just chosen). */
    fun displayShadesForAccessory(accessory: Accessory)

    fun updateShadesForAccessory(accessory: Accessory)
}
