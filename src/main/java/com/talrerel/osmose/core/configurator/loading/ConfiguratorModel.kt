package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.configurator.ConfigurationModels
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads project states into the 3D scene for the configurator: finds their configurations'
 * models, downloads the missing ones (ModelDownloadAction), then has the engine show them.
 * Failures are reported on the engine's runtime exception stream, with the app's message.
 */
internal class ConfiguratorModel(private val controller: ConfiguratorControllerImpl) {
    /** Where the model is in its loading. */
    enum class LoadingState {
        IDLE,
        DOWNLOADING_MODELS,
        LOADING_PART_DATA,
    }

    @Volatile
    var state: LoadingState = LoadingState.IDLE

    /** The loads running, to cancel them. */
    val operations = Operations()

    fun controller(): ConfiguratorControllerImpl? = controller

    /**
     * Displays the state: merges it into the displayed project, then loads its configurations
     * into the scene. A load still running is cancelled by a clean one.
     */
    fun loadState(projectState: ProjectState) {
        if (projectState.loadType.isClean) {
            cancel()
        }
        controller.merge(projectState)
        controller.stateHolder.loading = projectState
        if (projectState.project.basicConfigurations().isEmpty()) {
            onLoaded(projectState)
            return
        }
        state = LoadingState.DOWNLOADING_MODELS
        try {
            operations.add(ModelDownloadAction(this, projectState).invoke())
        } catch (e: Exception) {
            handleDownloadError(e, Strings.ERROR_ON_MODEL, projectState)
        }
    }

    /** @return the models of the state's configurations, found in the catalogue cache */
    fun getPreparedData(projectState: ProjectState): Prepared3dData =
        ConfigurationModels.prepare(projectState.project.basicConfigurations())

    /** The models are downloaded: the engine shows them. */
    fun onPreparedData(prepared: Prepared3dData) {
        state = LoadingState.LOADING_PART_DATA
        controller.show(prepared)
        val loaded = controller.stateHolder.loading
        if (loaded != null) {
            onLoaded(loaded)
        }
    }

    private fun onLoaded(projectState: ProjectState) {
        if (controller.stateHolder.loading === projectState) {
            controller.stateHolder.loading = null
        }
        controller.stateHolder.displayed = controller.state.projectState
        state = LoadingState.IDLE
        // The placements the user gave while the models loaded now apply.
        controller.drawingEditorPresenter.applyPendingTransformations()
    }

    /** The models of the state could not be had: reported with the message, the load ends. */
    fun handleDownloadError(error: Throwable, message: Strings, projectState: ProjectState) {
        if (controller.stateHolder.loading === projectState) {
            controller.stateHolder.loading = null
        }
        state = LoadingState.IDLE
        val reported = if (error.message != null && error is RuntimeException && message == Strings.ERROR_ON_MODEL) {
            error
        } else {
            RuntimeException(Model.instance().text(message), error)
        }
        CommandService.Events.failed(reported)
    }

    /** Cancels every running load. */
    fun cancel() {
        operations.clear()
        state = LoadingState.IDLE
    }

    /** The loads in progress. */
    class Operations {
        private val running = CompositeDisposable()

        fun add(operation: io.reactivex.disposables.Disposable) {
            running.add(operation)
        }

        fun clear() = running.clear()

        fun isOperationInProgress(): Boolean = running.size() > 0
    }
}
