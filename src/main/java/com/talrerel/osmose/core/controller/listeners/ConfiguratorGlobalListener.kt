package com.talrerel.osmose.core.controller.listeners

/**
 * Told when the 3D mode of the configurator changes and when the new mode is displayed.
 */
interface ConfiguratorGlobalListener {
    fun on3DmodeChanged()

    fun on3DmodeDisplayed()
}
