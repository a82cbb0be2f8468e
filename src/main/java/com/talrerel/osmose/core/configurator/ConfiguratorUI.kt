package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * The state of the configurator screen around the 3D view (toolbox shown, points of information
 * and configuration enabled, selected point), told to the registered listeners when it changes.
 */
class ConfiguratorUI internal constructor(private val listeners: ConfiguratorListeners) {
    /** The toolboxes that can be opened over the 3D view. */
    enum class ToolboxMode {
        NO_TOOLBOX,
        CONFIGURATION,
        CATALOG_REPLACE,
    }

    private var toolboxMode: ToolboxMode = ToolboxMode.NO_TOOLBOX
    var isPointsOfInformationEnabled: Boolean = false
        private set
    var isPointsOfConfigurationEnabled: Boolean = false
        private set
    var selectedPoi: Optional<PointOfInformation> = Optional.absent()
        private set

    fun toolboxState(): ToolboxMode = toolboxMode

    fun setToolboxMode(mode: ToolboxMode) {
        toolboxMode = mode
    }

    /**
     * Shows or hides the points of information; listeners hear it when the flag changes, or
     * always when forceRefresh is set.
     */
    fun setPointsOfInformationEnabled(enabled: Boolean, forceRefresh: Boolean) {
        if (enabled != isPointsOfInformationEnabled || forceRefresh) {
            isPointsOfInformationEnabled = enabled
            listeners.forEach(ConfiguratorPoiListener::class.java) { it.onPointOfInformationEnabled(enabled) }
        }
    }

    fun setPointsOfConfigurationEnabled(enabled: Boolean, forceRefresh: Boolean) {
        if (enabled != isPointsOfConfigurationEnabled || forceRefresh) {
            isPointsOfConfigurationEnabled = enabled
            listeners.forEach(ConfiguratorPoiListener::class.java) { it.onPointOfConfigurationEnabled(enabled) }
        }
    }

    fun onPointOfInformationSelected(poi: PointOfInformation) {
        setSelectedPoi(Optional.of(poi))
    }

    fun setSelectedPoi(poi: Optional<PointOfInformation>) {
        selectedPoi = poi
    }

    /** Closes what is open over the 3D view; back is handled when something was open. */
    fun onBackPressed(): Boolean {
        if (selectedPoi.isPresent) {
            selectedPoi = Optional.absent()
            return true
        }
        if (toolboxMode != ToolboxMode.NO_TOOLBOX) {
            toolboxMode = ToolboxMode.NO_TOOLBOX
            return true
        }
        return false
    }
}
