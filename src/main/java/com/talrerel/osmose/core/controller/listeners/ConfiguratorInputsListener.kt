package com.talrerel.osmose.core.controller.listeners

/**
 * Receives the inputs of the configurator buttons that the screen around the 3D view handles.
 */
interface ConfiguratorInputsListener {
    fun onInput(input: Inputs)

    enum class Inputs {
        ADD_TO_CART,
        CART,
        DIRECT_SEND_BUTTON_MAIN,
        DIRECT_SEND_BUTTON_SECONDARY,
        TAGS,
    }
}
