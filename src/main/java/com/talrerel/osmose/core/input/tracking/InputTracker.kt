package com.talrerel.osmose.core.input.tracking

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Hands the inputs of the configurator's buttons to the configurator: the capture editor open
 * (photo tools) takes an input first, else the screen's input listeners get it.
 */
class InputTracker private constructor() {

    fun track(input: ConfiguratorInputsListener.Inputs) {
        (Controller.configurator() as ConfiguratorControllerImpl).onInput(input)
    }

    companion object {
        private val instance = InputTracker()

        @JvmStatic
        fun getInstance(): InputTracker = instance
    }
}
