package com.talrerel.osmose.core.configurator.captures

import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Contract for capture editors that can intercept back actions and configurator inputs.
 */
interface ConfiguratorCaptureEditor {
    /**
     * Handles a back action.
     *
     * @return True if the back action was handled; false otherwise.
     */
    fun goBack(): Boolean

    fun onInput(input: ConfiguratorInputsListener.Inputs): Boolean
}
