package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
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
        THEMES,
        CATALOG,
        DATASHEET,
    }

    /** The toolbox shown; the screen (its UI listeners) closes the old one and opens the new one. */
    private var toolboxMode: ToolboxMode = ToolboxMode.NO_TOOLBOX

    private fun changeToolbox(mode: ToolboxMode) {
        val old = toolboxMode
        toolboxMode = mode
        if (old != mode) {
            // The chooser closed: its point loses the engine's focus, so that a tap opens it again.
            if (old == ToolboxMode.CONFIGURATION) CommandService.send({ it.poiManager().select(null, false) }) {}
            listeners.forEach(ConfiguratorUIListener::class.java) { ui ->
                when (old) {
                    ToolboxMode.CONFIGURATION -> ui.hideConfiguration()
                    ToolboxMode.CATALOG_REPLACE -> ui.hideReplacementCatalog()
                    ToolboxMode.THEMES -> ui.hideThemeChooser()
                    ToolboxMode.CATALOG -> ui.hideCatalog()
                    ToolboxMode.DATASHEET -> ui.hideDatasheet()
                    ToolboxMode.NO_TOOLBOX -> {}
                }
                showToolbox(ui, mode)
            }
        }
    }

    var isPointsOfInformationEnabled: Boolean = false
        private set
    var isPointsOfConfigurationEnabled: Boolean = false
        private set

    /** The point of information shown in the popup, which the screen shows or hides as it changes. */
    var selectedPoi: Optional<PointOfInformation> = Optional.absent()
        private set

    private fun changePoi(poi: Optional<PointOfInformation>) {
        val changed = poi != selectedPoi
        selectedPoi = poi
        if (changed) {
            // The popup closed: its point loses the engine's focus, so that a tap opens it again.
            if (!poi.isPresent) CommandService.send({ it.poiManager().select(null, false) }) {}
            listeners.forEach(ConfiguratorUIListener::class.java) { ui ->
                if (poi.isPresent) ui.showPoii(poi.get()) else ui.hidePoii()
            }
        }
    }

    /** Opens the toolbox [mode] on the screen [ui]: the chooser of the selected point, the replacement catalog, the themes. */
    private fun showToolbox(ui: ConfiguratorUIListener, mode: ToolboxMode) {
        val configurator = com.talrerel.osmose.core.app.wiring.Controller.configurator()
        when (mode) {
            ToolboxMode.CONFIGURATION -> {
                // The selected point of configuration, else the whole selected configuration.
                val target = configurator.targetConfiguration()
                val point = selectedConfigPoint.or(
                    POISelector.ConfigPointData(if (target.isPresent) target.get().instanceId() else -1L, "")
                )
                val configuration = configurator.state().configurations.find(point.configurationId)
                if (configuration.isPresent) {
                    ui.showConfiguration(configuration.get(), point)
                }
            }
            ToolboxMode.CATALOG_REPLACE -> {
                val target = configurator.targetConfiguration()
                if (target.isPresent) {
                    ui.showReplacementCatalog(target.get())
                }
            }
            ToolboxMode.THEMES -> ui.showThemeChooser()
            // The catalogs, with the collection of the selected configuration.
            ToolboxMode.CATALOG -> ui.showCatalog(configurator.targetConfiguration(), Optional.absent())
            // Opened on its configuration by openDatasheet.
            ToolboxMode.DATASHEET -> {}
            ToolboxMode.NO_TOOLBOX -> {}
        }
    }

    fun toolboxState(): ToolboxMode = toolboxMode

    /** Opening a toolbox (or going back to the 3D view) closes the project menu. */
    fun setToolboxMode(mode: ToolboxMode) {
        closeProjectMenu()
        closeRecap()
        changeToolbox(mode)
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
        if (toolboxMode == ToolboxMode.CONFIGURATION) {
            // The open chooser shows the parts of the new point.
            listeners.forEach(ConfiguratorUIListener::class.java) { showToolbox(it, ToolboxMode.CONFIGURATION) }
        }
        changeToolbox(ToolboxMode.CONFIGURATION)
    }

    /**
     * Closes what is open over the 3D view and opens the first of the given toolboxes (none when
     * none is given); the selected points go when asked, the configuration point only when its
     * toolbox does not stay open.
     */
    fun closeConfiguratorTopView(closePoi: Boolean, closeConfigPoint: Boolean, vararg open: ToolboxMode) {
        if (closePoi) {
            changePoi(Optional.absent())
        }
        changeToolbox(open.firstOrNull() ?: ToolboxMode.NO_TOOLBOX)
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
        changePoi(poi)
    }

    /** The state of the screen around the 3D view, as [restoreState] takes it back. */
    class UiState internal constructor(
        val toolboxMode: ToolboxMode,
        val pointsOfInformationEnabled: Boolean,
        val pointsOfConfigurationEnabled: Boolean,
        val selectedPoi: Optional<PointOfInformation>,
    )

    fun currentState(): UiState =
        UiState(toolboxMode, isPointsOfInformationEnabled, isPointsOfConfigurationEnabled, selectedPoi)

    /**
     * The R&D tools (screenshot generation) over the 3D view: open with the screen where the build
     * offers them, until their close button.
     */
    private var screenshotatorToolsOpen: Boolean? = null

    /** Opens the R&D tools, or closes them when open (their close button's event). */
    fun toggleScreenshotatorTools() {
        val open = screenshotatorToolsOpen != true
        screenshotatorToolsOpen = open
        listeners.forEach(ConfiguratorUIListener::class.java) { if (open) it.showScreenshotatorTools() else it.hideScreenshotatorTools() }
    }

    /** Applies [state] and tells it again to the listeners (a screen built anew shows it). */
    fun restoreState(state: UiState) {
        if (screenshotatorToolsOpen ?: com.talrerel.osmose.core.app.wiring.Controller.screenshotTool().isEnabled()) {
            screenshotatorToolsOpen = false
            toggleScreenshotatorTools()
        }
        changeToolbox(state.toolboxMode)
        changePoi(state.selectedPoi)
        setPointsOfInformationEnabled(state.pointsOfInformationEnabled, true)
        setPointsOfConfigurationEnabled(state.pointsOfConfigurationEnabled, true)
    }

    /** The mask of the photo is being edited (MASK_EDITOR mode): touches draw it. */
    var isMaskEditing: Boolean = false
        private set

    fun setMaskEditing(editing: Boolean) {
        isMaskEditing = editing
    }

    /** Starts the step-by-step help of the 3D view from its first step. */
    fun startStepByStepHelp() {
        com.talrerel.osmose.core.app.wiring.Controller.configurator().state()
            .changeUserTutorial(com.talrerel.osmose.core.configurator.loading.UserContext.UserTutorialState.FIRST_LOAD_FINISHED, true)
    }

    /** Whether the project menu is open over the 3D view. */
    var isProjectMenuOpen: Boolean = false
        private set

    /** Opens the project menu over the 3D view (once). */
    fun openProjectMenu() {
        if (!isProjectMenuOpen) {
            isProjectMenuOpen = true
            listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) { it.showProjectMenu() }
        }
    }

    /** Closes the project menu and switches the 3D view to the photo editor [mode]. */
    fun openEditor(mode: com.talrerel.osmose.core.model.enums.enums_3d.Mode3d) {
        closeProjectMenu()
        (com.talrerel.osmose.core.app.wiring.Controller.configurator() as ConfiguratorControllerImpl).applyOpeningMode(mode)
    }

    /** Opens the datasheet of [configuration]'s furniture over the 3D view (a toolbox: back closes it). */
    fun openDatasheet(configuration: Configuration) {
        setToolboxMode(ToolboxMode.DATASHEET)
        listeners.forEach(ConfiguratorUIListener::class.java) { it.showDatasheet(configuration) }
    }

    /** Closes the project menu over the 3D view; the top bar shows the project's new name. */
    fun closeProjectMenu() {
        if (isProjectMenuOpen) {
            isProjectMenuOpen = false
            listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) {
                it.hideProjectMenu()
                it.updateTopView()
            }
        }
    }

    /** Opens the recap of the configurations, as [style] says. */
    fun openRecap(style: com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener.RecapStyle) {
        recapStyle = style
        listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) { it.showRecap(style) }
    }

    /** The style of the recap open over the 3D view, null when none is. */
    private var recapStyle: ConfiguratorUIListener.RecapStyle? = null

    /** Closes the recap open over the 3D view; true when one was open. */
    private fun closeRecap(): Boolean {
        val style = recapStyle ?: return false
        recapStyle = null
        listeners.forEach(ConfiguratorUIListener::class.java) { it.hideRecap(style) }
        return true
    }

    /** Picks the shade category of the banner recap: the recap shows it, the chooser closes. */
    fun selectShadeCategory(category: com.talrerel.osmose.core.model.objects.server.ShadeCategory) {
        com.talrerel.osmose.core.app.wiring.Controller.configurator().state().selectShadeCategory(Optional.of(category))
        listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) {
            it.hideShadeCategoryChooser()
            it.updateTopView()
        }
    }

    /** Closes the step-by-step help of the 3D view. */
    fun closeStepByStepHelp() {
        com.talrerel.osmose.core.app.wiring.Controller.configurator().state()
            .changeUserTutorial(com.talrerel.osmose.core.configurator.loading.UserContext.UserTutorialState.IDLE, true)
    }

    /** Closes what is open over the 3D view; back is handled when something was open. */
    fun onBackPressed(): Boolean {
        if (isProjectMenuOpen) {
            closeProjectMenu()
            return true
        }
        if (closeRecap()) {
            return true
        }
        if (selectedPoi.isPresent) {
            changePoi(Optional.absent())
            return true
        }
        if (toolboxMode != ToolboxMode.NO_TOOLBOX) {
            changeToolbox(ToolboxMode.NO_TOOLBOX)
            return true
        }
        // The open capture editor goes back (the white page camera leaves to the 3D view).
        return (com.talrerel.osmose.core.app.wiring.Controller.configurator() as ConfiguratorControllerImpl).captureEditor?.goBack() == true
    }
}
