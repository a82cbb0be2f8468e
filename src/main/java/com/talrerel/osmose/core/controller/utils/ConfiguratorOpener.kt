/*
 * Builds a ProjectState for each way of opening the configurator (a whole project, one
 * configuration, a replacement, catalog navigation, a predefined or file-based project, or a bare
 * 3D mode) and hands it to the configurator. States that carry configurations go through
 * subscribeState, which validates every configuration on the computation scheduler and then
 * applies the state on the controller's main scheduler. Mode-only states call applyState directly.
 * applyState either refreshes a configurator that is already ready or starts the controller with
 * the state and 3D mode as parameters. Read failures are reported through ErrorHandler, and
 * display failures through ErrorReporter or the caller's consumer.
 */
package com.talrerel.osmose.core.controller.utils

import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.exceptions.NoModelException
import com.talrerel.osmose.core.controller.exceptions.ProjectVersionNeedsUpdateException
import com.talrerel.osmose.core.controller.exceptions.ProjectVersionUnreadableException
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.states.ProjectState.ConfigurationLoadType
import com.talrerel.osmose.core.controller.utils.ControllerUtils.configurationFrom as subscribeConfiguration
import com.talrerel.osmose.core.controller.utils.ControllerUtils.mode3DForState
import com.talrerel.osmose.core.controller.utils.ControllerUtils.default3dMode
import com.talrerel.osmose.core.controller.utils.ControllerUtils.readProject
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.cached.DataSnapshot
import com.talrerel.osmose.core.exceptions.BrokenProjectException
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.tools.geometry.Rotation
import com.talrerel.osmose.core.tools.geometry.Transformations
import com.talrerel.osmose.core.tools.geometry.Translation
import com.talrerel.osmose.core.utils.functions.Action0
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Utility class to help opening or changing configuration or project in configurator.
 */
object ConfiguratorOpener {
    /**
     * Main method to start the configurator.
     * Starts it when it is not ready yet.
     */
    private fun applyState(state: ProjectState) {
        // The mode is computed up front but is only passed on when the configurator is not ready
        // yet.
        val mode3d = mode3DForState(state)
        // Every configuration that has furniture gets its default variant reset before it is
        // displayed or handed to start.
        for (configuration in state.project.allConfigurations()) {
            if (configuration.hasFurniture()) {
                configuration.furniture().resetDefaultVariant()
            }
        }
        // When the configurator is ready, the viewer is cleared and the state is displayed in
        // place. Otherwise the whole state goes to start as parameters.
        if (Controller.configurator().isReady) {
            Controller.configurator().viewer().clear()
            // When the controller is not available, the state is still displayed, and the
            // controller is then started so that the screen comes to the front.
            if (Controller.get().isAvailable) {
                if (state.loadType.isClean) {
                    Controller.configurator().display(state)
                } else {

                    // In case of load configurations onto a room, check in the settings if the user had
                    // display room ON
                    // Otherwise simulate a clean load.
                    if (state.loadType == ConfigurationLoadType.ADD_CONFIGURATIONS) {
                        // This mutates state.loadType before display. For example,
                        // ADD_CONFIGURATIONS onto a ROOM_3D environment with
                        // displayRoomConfiguration off is shown as CLEAN_LOAD_CONFIG.
                        if (state.project.environment().type() == EnvironmentType.ROOM_3D && !Controller.configurator().settings().roomSettings.displayRoomConfiguration()) {
                            state.loadType = ConfigurationLoadType.CLEAN_LOAD_CONFIG
                        }
                    }
                    Controller.configurator().display(state)
                }
            } else {
                // The screen is open under another one: it comes to the front with the state.
                Controller.configurator().display(state)
                // An empty map is enough here because display has already received the state.
                Controller.get().start(emptyMap())
            }
        } else {
            // The configurator is not ready, so the state and opening mode travel as start
            // parameters under STATE_TO_LOAD and OPENING_MODE for it to load on startup.
            val params: MutableMap<ConfiguratorStateKey, Any> = Maps.newHashMap()
            params[ConfiguratorStateKey.STATE_TO_LOAD] = state
            params[ConfiguratorStateKey.OPENING_MODE] = mode3d
            Controller.get().start(params)
        }
    }

    private fun subscribeState(
        subscriptions: SubscriptionHelper,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>,
        state: ProjectState,
    ) {
        // Every call of subscribeState registers under this same string key, whatever kind of
        // state it carries.
        subscriptions.setSubscription(
            "ConfiguratorOpennerKey",
        ) {
            // A VALID result passes the state through. NO_MODEL_ERROR becomes a NoModelException
            // with localized text, and any other result becomes a generic RuntimeException.
            getStateValidity(state)
                .flatMap {
                    when (it) {
                        StateValidation.VALID -> Observable.just(state)
                        StateValidation.NO_MODEL_ERROR -> Observable.error<ProjectState>(NoModelException(Model.instance().text(Strings.ERROR_NO_MODEL)))
                        else -> Observable.error<ProjectState>(RuntimeException(Model.instance().text(Strings.ERROR_GENERIC)))
                    }
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(Controller.get().mainScheduler())
                .doOnTerminate {
                    // doOnTerminate fires on completion or error. On success it runs after
                    // applyState has handled the item; on failure it runs before onError receives
                    // the throwable.
                    if (onTerminate.isPresent) {
                        onTerminate.get().call()
                    }
                }.subscribe({
                    // Exceptions thrown while applying the state go to onError instead of escaping
                    // the subscriber callback.
                    try {
                        applyState(it)
                    } catch (e: Exception) {
                        onError.accept(e)
                    }
                }, onError)
        }
    }

    /**
     * This is treated as the first display, so every configuration loses its stored position and
     * the load type is CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS.
     */
    @JvmStatic
    fun displayProject(
        subscriptions: SubscriptionHelper,
        onError: Consumer<Throwable>,
        project: Project,
    ) {
        displayProjectState(subscriptions, onError, project, true)
    }

    private fun displayProjectState(
        subscriptions: SubscriptionHelper,
        onError: Consumer<Throwable>,
        project: Project,
        isFirstProjectDisplay: Boolean = false,
        onTerminate: Optional<Action0> = Optional.absent(),
    ) {
        val state = ProjectState()
        state.project = project
        // For example, displayProject passes true and gets NO_TRANSFORMATIONS, while the
        // file-based callers rely on the default false and get WITH_TRANSFORMATIONS.
        state.loadType =
            if (isFirstProjectDisplay) {
                ConfigurationLoadType.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS
            } else {
                ConfigurationLoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
            }

        // Remove all position datas on the first display of a project
        if (isFirstProjectDisplay) {
            // Each configuration is given a fresh Transformations built from default Translation
            // and Rotation.
            state.project.configurations.values.forEach {
                it.setTransformations(
                    Transformations(Translation(), Rotation()))
            }
        }
        subscribeState(subscriptions, onTerminate, onError, state)
    }

    @JvmStatic
    fun displayConfiguration(
        subscriptions: SubscriptionHelper,
        configuration: Configuration,
        loadMode: ConfigurationLoadType,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>,
    ) {
        // The configuration is added to the project that the new ProjectState already holds, with
        // the caller's load mode.
        val state = ProjectState()
        state.loadType = loadMode
        state.project.addConfiguration(configuration)
        subscribeState(subscriptions, onTerminate, onError, state)
    }

    @JvmStatic
    fun replaceConfiguration(
        subscriptions: SubscriptionHelper,
        toReplace: Configuration,
        replacement: Configuration,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>,
    ): Optional<Configuration> {
        // If the configurator is not ready, nothing is subscribed: onError receives an
        // IllegalStateException and absent is returned.
        return if (Controller.configurator().isReady) {
            var changeMode = ConfigurationLoadType.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS
            // The old position is kept only when both transformationFlag and support match; in
            // that case the replacement copies toReplace's transformations and the mode becomes
            // WITH_TRANSFORMATIONS. Any mismatch keeps NO_TRANSFORMATIONS.
            if (replacement.structure().transformationFlag() == toReplace.structure().transformationFlag()
                && replacement.structure().support() == toReplace.structure().support()
            ) {
                replacement.setTransformations(toReplace.transformations())
                changeMode = ConfigurationLoadType.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS
            }
            val state = ProjectState()
            state.loadType = changeMode
            // Recording toReplace here tells the displayed state which configuration the
            // replacement takes over from.
            state.configurationsToReplace.add(toReplace)
            val addedConfiguration = state.project.addConfiguration(replacement)
            subscribeState(subscriptions, onTerminate, onError, state)
            // This returns right away, before the asynchronous validation and display have run.
            state.optionalConfiguration(addedConfiguration)
        } else {
            try {
                onError.accept(IllegalStateException("Cannot replace a configuration : configurator is not ready"))
                Optional.absent()
            } catch (e: Exception) {
                // Consumer.accept is declared to throw Exception, so anything it throws is
                // rethrown wrapped in a RuntimeException.
                throw RuntimeException(e)
            }
        }
    }

    /**
     * Loads the configuration of a furniture and displays it in the Configurator.
     */
    @JvmStatic
    fun displayDefaultConfig(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        loadMode: ConfigurationLoadType,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>,
    ) {
        // configurationFrom resolves the furniture id and optional parametric information into a
        // configuration, then the callback displays it with the given load mode.
        subscribeConfiguration(
            furnitureId, parametricInformation, subscriptions,
            {
                displayConfiguration(subscriptions, it, loadMode, onTerminate, onError)
            },
            onError,
        )
    }

    @JvmStatic
    fun displayNextConfiguration(
        subscriptions: SubscriptionHelper,
        furniture: Furniture,
        onError: Consumer<Throwable>,
    ) {
        // Next and previous share one key, NEXT_PREVIOUS_CONFIGURATION, within the given helper.
        subscriptions.setSubscription(
            SubscriptionKey.NEXT_PREVIOUS_CONFIGURATION,
        ) {
            DataLayer.furnitures()
            // An offset of 1 asks DataSnapshot for the neighbour after this furniture. The result
            // is loaded by id with CLEAN_LOAD_CONFIG and no parametric information.
            DataSnapshot.navigate(furniture, 1).subscribe({
                displayDefaultConfig(subscriptions, it.id(), Optional.absent(), ConfigurationLoadType.CLEAN_LOAD_CONFIG, Optional.absent(), onError)
            }, onError)
        }
    }

    @JvmStatic
    fun displayPreviousConfiguration(
        subscriptions: SubscriptionHelper,
        furniture: Furniture,
        onError: Consumer<Throwable>,
    ) {
        subscriptions.setSubscription(SubscriptionKey.NEXT_PREVIOUS_CONFIGURATION) {
            DataLayer.furnitures()
            // An offset of -1 gives the neighbour before this furniture; everything else matches
            // displayNextConfiguration.
            DataSnapshot.navigate(furniture, -1).subscribe({
                displayDefaultConfig(subscriptions, it.id(), Optional.absent(), ConfigurationLoadType.CLEAN_LOAD_CONFIG, Optional.absent(), onError)
            }, onError)
        }
    }

    @JvmStatic
    fun displayPredefinedProject(
        subscriptions: SubscriptionHelper,
        predefinedProject: PredefinedProject,
        onTerminate: Optional<Action0>,
    ) {
        // The project file path comes from the predefined project. Ids are stripped from the read
        // project before display, and onTerminate is handed on so it runs once the display
        // subscription terminates.
        readProject(
            subscriptions,
            File(predefinedProject.projectFile()),
            { project ->
                project.removeAllIds()
                // isFirstProjectDisplay is left false, so stored transformations are kept and the
                // load type is WITH_TRANSFORMATIONS.
                displayProjectState(subscriptions, ErrorReporter, project, onTerminate = onTerminate)
            },
            Consumer<Throwable> { t ->
                try {
                    // Read failures are converted and reported. The finally block still runs
                    // onTerminate if the reporting throws.
                    ErrorHandler.accept(t)
                } finally {
                    if (onTerminate.isPresent) {
                        onTerminate.get().call()
                    }
                }
            },
        )
    }

    @JvmStatic
    fun readAndDisplayProject(
        subscriptions: SubscriptionHelper,
        projectFile: File,
    ) {
        // This follows the same read path as displayPredefinedProject, with no termination
        // callback.
        readProject(
            subscriptions,
            projectFile,
            { project ->
                project.removeAllIds()
                displayProjectState(subscriptions, ErrorReporter, project)
            },
            ErrorHandler,
        )
    }

    @JvmStatic
    fun displayConfigurator() {
        // get(false) may return null. Without a catalog, the configurator opens as VIEWER;
        // otherwise it uses the catalog's default mode.
        val catalog = DataLayer.catalogs().get(false)
        displayConfiguratorMode(if (catalog == null) Mode3d.VIEWER else default3dMode(catalog))
    }

    @JvmStatic
    fun displayAR() {
        // This falls back to VIEWER when the model configuration reports AR as unavailable.
        displayConfiguratorMode(if (ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER)
    }

    private fun displayConfiguratorMode(mode3d: Mode3d) {
        // The state has an empty project, so it skips validation and goes straight to applyState.
        val state = ProjectState()
        state.loadType = ConfigurationLoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.mode3d = Optional.of(mode3d)
        applyState(state)
    }

    @JvmStatic
    fun displayWhitePagePhotoTaking() {
        // Like displayConfiguratorMode, but always in WHITEPAGE_CAMERA mode.
        val state = ProjectState()
        state.loadType = ConfigurationLoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.mode3d = Optional.of(Mode3d.WHITEPAGE_CAMERA)
        applyState(state)
    }

    private fun getStateValidity(state: ProjectState): Observable<StateValidation> {
        // A project without configurations is VALID. Otherwise each configuration is validated and
        // the results are reduced so that the first non-VALID one wins; for example, [VALID,
        // NO_MODEL_ERROR, VALID] gives NO_MODEL_ERROR.
        return if (state.project.allConfigurations().isEmpty()) {
            // No configuration to validate
            Observable.just(StateValidation.VALID)
        } else {
            Observable.fromIterable(state.project.allConfigurations())
                .map(ConfigurationValidator).reduce(ValidationCombiner)
                .defaultIfEmpty(StateValidation.VALID).toObservable()
        }
    }

    /**
     * Reports the reason why a project couldn't be read.
     */
    private object ErrorHandler : Consumer<Throwable> {
        /**
         * The match compares exact classes, so a subclass of these exceptions keeps the
         * converter's default message. Only a version that needs updating also flags that the app
         * requires an update.
         */
        override fun accept(t: Throwable) {
            var message: Strings? = null
            val converter = ErrorConverter.Companion.convert(t)
            when (t.javaClass) {
                ProjectVersionNeedsUpdateException::class.java -> {
                    converter.requireAppUpdate()
                    message = Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE
                }
                ProjectVersionUnreadableException::class.java ->
                    message =
                        Strings.ERROR_PROJECT_VERSION_UNREADABLE
                BrokenProjectException::class.java ->
                    message = Strings.ERROR_PROJECT_INVALID
            }
            if (message != null) {
                converter.setMessage(Model.instance().text(message))
            }
            Controller.get().report(converter.error)
        }
    }

    private object ErrorReporter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Unlike ErrorHandler, this reports the converted error without overriding its
            // message.
            Controller.get().report(ErrorConverter.Companion.convert(t).error)
        }
    }

    private enum class SubscriptionKey {
        NEXT_PREVIOUS_CONFIGURATION,
    }

    private enum class StateValidation {
        VALID,
        NO_MODEL_ERROR,
    }

    /**
     * Returns the first argument that is not VALID, and VALID only when both are VALID.
     */
    private object ValidationCombiner : BiFunction<ConfiguratorOpener.StateValidation, ConfiguratorOpener.StateValidation, ConfiguratorOpener.StateValidation> {
        override fun apply(t1: ConfiguratorOpener.StateValidation, t2: ConfiguratorOpener.StateValidation): ConfiguratorOpener.StateValidation {
            if (t1 != ConfiguratorOpener.StateValidation.VALID) {
                return t1
            }
            return if (t2 != ConfiguratorOpener.StateValidation.VALID) {
                t2
            } else {
                ConfiguratorOpener.StateValidation.VALID
            }
        }
    }

    private object ConfigurationValidator :
        Function<Configuration, ConfiguratorOpener.StateValidation> {
        override fun apply(cfg: Configuration): ConfiguratorOpener.StateValidation {
            // A configuration passes as soon as any typed data has a document of file type "model"
            // or "param". No such entry, or no typed data at all, gives NO_MODEL_ERROR.
            for (typedData in cfg.structure().typedDatas) {
                if (typedData.document().fileType() == "model") {
                    return ConfiguratorOpener.StateValidation.VALID
                } else if (typedData.document().fileType() == "param") {
                    return ConfiguratorOpener.StateValidation.VALID
                }
            }
            return ConfiguratorOpener.StateValidation.NO_MODEL_ERROR
        }
    }
}
