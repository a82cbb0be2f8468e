package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.configurator.ConfigurationModels
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.Single
import com.talrerel.osmose.core.controller.utils.models.LoadRequest
import com.google.common.base.Optional
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Loads project states into the 3D scene for the configurator: finds their configurations'
 * models, downloads the missing ones (ModelDownloadAction), then has the engine show them.
 * Failures are reported on the engine's runtime exception stream, with the app's message.
 */
internal class ConfiguratorModel(val controller: ConfiguratorControllerImpl) {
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

    /** Whether the configurator screen is there to show what the model loads. */
    val isControllerPresent: Boolean
        get() = controller.isActive()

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
        // The top bar shows the configurations loaded and their price, the album the photos of the
        // selection (on the screens' thread).
        controller.listeners.forEach(ConfiguratorUIListener::class.java) { screen ->
            Controller.get().scheduler().scheduleDirect { screen.updateTopView(); screen.updateAlbum() }
        }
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

    /**
     * Loads the parts into the scene on the displayed configuration of that instance id: their
     * models are downloaded when missing, then added at their anchors, and a saved configuration is
     * saved again. Nothing happens when the configuration is no longer displayed.
     */
    fun loadParts(instanceId: Long, parts: List<FurniturePart>, source: Optional<PartChooserItem>) {
        val configuration = controller.state.configurations.find(instanceId)
        if (!configuration.isPresent) {
            return
        }
        val prepared = try {
            ConfigurationModels.prepareParts(configuration.get(), parts)
        } catch (e: Exception) {
            handleFailure(e, instanceId, parts, source)
            return
        }
        state = LoadingState.LOADING_PART_DATA
        for (part in parts) {
            controller.drawingEditorPresenter.updateState(
                DrawingEditorPresenter.LoadingReason.WILL_LOAD_FROM_CACHE, configuration.get(), part, controller.state.projectState.project
            )
        }
        operations.add(
            FileDownloader.downloadData(FileDownloader.SimpleDownloadCallback(NoProgress), prepared)
                .subscribe(
                    { downloaded ->
                        controller.show(downloaded, LoadFailureListener(this, instanceId, parts, source))
                        controller.drawingEditorPresenter.endLoading(configuration.get(), source, ConfiguratorState.LoadState.DONE)
                        state = LoadingState.IDLE
                        // As for a removal, a saved configuration is saved again with its new parts.
                        if (configuration.get().id >= 0L) {
                            controller.drawingEditorPresenter.updater.update(
                                controller.state.projectState.project, false, listOf(), listOf(configuration.get()), listOf(), false
                            )
                        }
                    },
                    { error -> handleFailure(error as? Exception ?: RuntimeException(error), instanceId, parts, source) },
                ),
        )
    }

    /**
     * @return the models of the parts (each on the configuration it is linked to); without cache
     * the files already downloaded are dropped so that they are downloaded again
     */
    fun prepareData(parts: List<FurniturePart>, options: LoadRequest.Options): Single<PreparedParts> =
        Single.fromCallable {
            val models = parts.groupBy { it.configuration() }
                .flatMap { (configuration, ofConfiguration) -> ConfigurationModels.prepareParts(configuration, ofConfiguration).models }
            if (!options.useCache) {
                models.forEach { it.file.delete() }
            }
            PreparedParts(parts, Prepared3dData(models))
        }

    /** Parts with their models, whose missing documents get downloaded. */
    class PreparedParts(parts: List<FurniturePart>, data: Prepared3dData) :
        com.talrerel.osmose.core.tools.Pair<List<FurniturePart>, Prepared3dData>(parts, data), FileDownloader.Downloadable {
        override fun pendingDocuments(): List<FileDownloader.Document> = second.pendingDocuments()
    }

    private object NoProgress : FileDownloader.SimpleDownloadCallback.SimpleDownloadListener {
        override fun onDownloadProgress(totalSize: Long, downloadedSize: Long) {}
    }

    /** Parts could not be loaded: reported with them and the displayed state, the load ends. */
    fun handleFailure(throwable: Exception, instanceId: Long, parts: List<FurniturePart>, source: Optional<PartChooserItem>) {
        state = LoadingState.IDLE
        val configuration = controller.state.configurations.find(instanceId)
        if (configuration.isPresent) {
            controller.drawingEditorPresenter.endLoading(configuration.get(), source, ConfiguratorState.LoadState.ERROR)
        }
        Controller.get().report(
            ErrorConverter.from(throwable)
                .withState(controller.stateHolder.displayed)
                .withParts(parts)
                .withContext(if (source.isPresent) source.get() else instanceId)
                .build(),
        )
    }

    /**
     * The part left the scene: it leaves its configuration, and a saved project is saved again;
     * the screens are told.
     */
    fun removePart(instanceId: Long, part: FurniturePart, project: Project) {
        val configuration = project.getConfigurations()[instanceId] ?: return
        configuration.accessories().remove(part.relationship())
        configuration.shades().remove(part.relationship())
        controller.drawingEditorPresenter.updateState(DrawingEditorPresenter.LoadingReason.REMOVED, configuration, part, project)
        state = LoadingState.IDLE
        if (configuration.id >= 0L) {
            controller.drawingEditorPresenter.updater.update(project, false, listOf(), listOf(configuration), listOf(), false)
        }
        // The screens show the configuration without it (on their thread: the engine's calls here): the choosers'
        // selection, the top bar's price.
        controller.listeners.forEach(ConfiguratorConfigurationListener::class.java) { screen ->
            Controller.get().scheduler().scheduleDirect { screen.refreshPartSelection() }
        }
        controller.listeners.forEach(ConfiguratorUIListener::class.java) { screen ->
            Controller.get().scheduler().scheduleDirect { screen.updateTopView() }
        }
    }

    /** The parts could not leave the scene: reported unless the removal is silent. */
    fun handleRemovalError(error: Exception, instanceId: Long, parts: List<FurniturePart>, project: Project, isSilent: Boolean) {
        state = LoadingState.IDLE
        if (!isSilent) {
            Controller.get().report(ErrorConverter.from(error).withProject(project).withParts(parts).withContext(instanceId).build())
        }
    }

    /** Cancels every running load. */
    fun cancel() {
        operations.clear()
        state = LoadingState.IDLE
    }

    /** The loads in progress. */
    class Operations {
        private val running = java.util.concurrent.CopyOnWriteArrayList<io.reactivex.disposables.Disposable>()

        fun add(operation: io.reactivex.disposables.Disposable) {
            running.removeAll { it.isDisposed }
            running.add(operation)
        }

        fun clear() {
            running.forEach { it.dispose() }
            running.clear()
        }

        /** A load is in progress until it ends: its subscription is then disposed. */
        fun isOperationInProgress(): Boolean = running.any { !it.isDisposed }
    }
}
