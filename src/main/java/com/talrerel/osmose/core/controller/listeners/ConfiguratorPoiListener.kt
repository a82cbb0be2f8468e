package com.talrerel.osmose.core.controller.listeners

/**
 * Told when the points of information and of configuration are shown or hidden in the 3D view.
 */
interface ConfiguratorPoiListener {
    fun onPointOfInformationEnabled(enabled: Boolean)

    fun onPointOfConfigurationEnabled(enabled: Boolean)
}
