package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/**
 * The recap of the configurations shown in 3D (RECAP_CART, RECAP_ONLY, RECAP_PROJECT,
 * RECAP_SEND): which of them are selected, the one whose details are shown, and what is done with
 * the selection (added to the cart, sent).
 */
interface RecapController : BaseController {

    /** What the recap shows. */
    enum class RecapViewState(private val list: Boolean, private val content: Boolean) {
        /** No configuration. */
        EMPTY(false, false),
        /** The list of the configurations. */
        LIST(true, true),
        /** The details of the only configuration. */
        DETAILS_SINGLE(false, true),
        /** The details of a configuration opened from the list. */
        DETAILS_FROM_LIST(false, true);

        fun displayList(): Boolean = list

        fun hasContent(): Boolean = content

        /** The back button (to the list) shows over the details opened from the list. */
        fun displayBackButton(): Boolean = this == DETAILS_FROM_LIST
    }

    /** Makes the controller ready without attaching a listener. */
    fun init()

    /** Makes the controller ready and adds [listener] when not null. */
    fun initAndAttach(listener: RecapListener?)

    fun detachListener(listener: RecapListener)

    /** Takes the configurations of [originalState]'s project, those of its instance ids selected. */
    fun initFromState(originalState: ProjectState)

    /** Each configuration of the recap, with whether it is selected. */
    fun configurations(): Map<Configuration, Boolean>

    fun project(): Project

    /** The configuration whose details are shown, if any. */
    fun displayedConfiguration(): Optional<Configuration>

    fun setConfigurationSelected(configuration: Configuration, selected: Boolean)

    fun viewState(): RecapViewState

    fun hasSelectedConfigs(): Boolean

    /** Whether the buttons finishing the recap (add to cart, send) are enabled. */
    fun finishButtonsState(): Boolean

    fun displayDetailsFor(configuration: Configuration)

    fun displayConfigurationsList()

    fun goToCart()

    /** The variant of a configuration changed: its prices are shown again. */
    fun onVariantChanged()

    /** Adds the selection to the cart or sends it, as [origin] says, with [projectPhoto]. */
    fun onProjectFinalize(projectPhoto: Optional<File>, origin: ConfiguratorInputsListener.Inputs)

    // The names the recap's screens use

    /** Makes the controller ready, so the configurations can be read. */
    fun load() = init()

    fun addListener(listener: RecapListener) = initAndAttach(listener)

    fun removeListener(listener: RecapListener) = detachListener(listener)

    fun configurationClicked(configuration: Configuration) = displayDetailsFor(configuration)

    fun configurationCheckChanged(configuration: Configuration, selected: Boolean) =
        setConfigurationSelected(configuration, selected)

    fun hasSelectedConfigurations(): Boolean = hasSelectedConfigs()

    fun openCart() = goToCart()

    /** Same as [onProjectFinalize] (the 3D screen's name), for a known origin. */
    fun onProjectReadyToFinalize(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?) =
        onProjectFinalize(photo, requireNotNull(source))

    /** Back from the details of a configuration to the list. */
    fun goBack() = displayConfigurationsList()

    /** Same as [viewState] (the recap screen's name). */
    val displayMode: RecapViewState
        get() = viewState()

    /**
     * The recap shows the configurations as the 3D view displays them (with its room
     * configurations when the room is displayed); by default it lists every configuration.
     */
    fun setDisplaySettings(settings: com.talrerel.osmose.core.configurator.ConfiguratorSettings.RoomSettings) {}

    /** Same as [finishButtonsState]. */
    val isRecapValid: Boolean
        get() = finishButtonsState()
}
