package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector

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

    /** The point of configuration the user selected last, absent once its toolbox closed. */
    var selectedConfigPoint: Optional<POISelector.ConfigPointData> = Optional.absent()
        private set

    /** A point of configuration is selected: the configuration toolbox opens on it. */
    fun onPointOfConfigurationSelected(point: POISelector.ConfigPointData) {
        selectedConfigPoint = Optional.of(point)
        toolboxMode = ToolboxMode.CONFIGURATION
    }

    /**
     * Closes what is open over the 3D view and opens the first of the given toolboxes (none when
     * none is given); the selected points go when asked, the configuration point only when its
     * toolbox does not stay open.
     */
    fun closeConfiguratorTopView(closePoi: Boolean, closeConfigPoint: Boolean, vararg open: ToolboxMode) {
        if (closePoi) {
            selectedPoi = Optional.absent()
        }
        toolboxMode = open.firstOrNull() ?: ToolboxMode.NO_TOOLBOX
        if (closeConfigPoint && toolboxMode != ToolboxMode.CONFIGURATION) {
            selectedConfigPoint = Optional.absent()
        }
    }

    /** The configuration toolbox stays open over a new selection when it has one to configure. */
    fun keepConfigurationToolbox(configured: Optional<Configuration>): Boolean =
        toolboxMode == ToolboxMode.CONFIGURATION && configured.isPresent

    /** The point of information touched last, absent when the touched point has none. */
    fun onPointOfInformationSelected(poi: Optional<PointOfInformation>) {
        setSelectedPoi(poi)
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
