package com.talrerel.osmose.core.controller.states

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.tools.geometry.Transformations
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * What the configurator edits in the displayed project: the configurations selected in the 3D view,
 * their placements as the user moves them (kept pending while models load), and the actions the
 * path being drawn allows.
 */
class DrawingEditorPresenter(val controller: ConfiguratorControllerImpl) {
    @Volatile
    private var selectedIds: List<Long> = emptyList()

    /** The displayed project and its selection. */
    val displayed = Displayed()

    /** Same as [displayed]. */
    fun display(): Displayed = displayed

    /** The selected configuration, as the toolboxes see it. */
    val selectedElement = SelectedElement()

    /** Placements reported while models were loading, by configuration instance id. */
    val pendingTransformations: MutableMap<Long, Transformations> = ConcurrentHashMap()

    /** Saves the changes of the displayed project. */
    val updater = ProjectUpdater()

    /** The actions the path being drawn allows now. */
    @Volatile
    var possibleActions: Array<PathListener.PathActions> = emptyArray()
        private set

    inner class Displayed {
        val project: Project
            get() = controller.state.projectState.project

        /** @return the selected configurations of the project, in selection order */
        fun selection(): List<Configuration> {
            val configurations = project.getConfigurations()
            return selectedIds.mapNotNull { configurations[it] }
        }

        /** @return the only configuration selected, else the project's only configuration */
        fun selectedOrSingle(): Optional<Configuration> {
            val selected = configurator()
            if (selected.isPresent) return selected
            val all = project.basicConfigurations()
            return if (all.size == 1) Optional.of(all[0]) else Optional.absent()
        }

        /** @return the configuration the configuration toolbox works on: the only one selected */
        fun configurator(): Optional<Configuration> {
            val selection = selection()
            return if (selection.size == 1) Optional.of(selection[0]) else Optional.absent()
        }
    }

    inner class SelectedElement {
        /** True when the catalogue's replace toolbox is open on a single selected configuration. */
        fun isReplacement(): Boolean =
            controller.ui.toolboxState() == ConfiguratorUI.ToolboxMode.CATALOG_REPLACE && displayed.selection().size == 1
    }

    /**
     * The engine's selection changed to these instance ids; the buttons that depend on it are
     * updated. @return true when it differs from the previous selection
     */
    fun selectionChanged(selection: List<Long>, byEngine: Boolean): Boolean {
        if (selection == selectedIds) {
            return false
        }
        selectedIds = ArrayList(selection)
        controller.listeners.forEach(ConfiguratorButtonsListener::class.java) {
            it.updateConfigRelatedButtons()
            it.updateMultiselectionStatus()
        }
        // The album shows the photos of the furniture selected.
        controller.listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) { it.updateAlbum() }
        return true
    }

    /**
     * Places the displayed configurations of that furniture as the transformations (by instance
     * id) say; the others stay where they are.
     */
    fun applyTransformations(furnitureId: Long, transformations: Map<Long, Transformations>) {
        for ((instanceId, placement) in transformations) {
            val configuration = displayed.project.getConfigurations()[instanceId] ?: continue
            if (configuration.hasFurniture() && configuration.furniture().id() == furnitureId) {
                displayed.project.moveConfiguration(instanceId, placement)
            }
        }
    }

    /** Applies the placements kept while models were loading; the saved ones are saved again. */
    fun applyPendingTransformations() {
        val moved = ArrayList<Configuration>()
        for (instanceId in ArrayList(pendingTransformations.keys)) {
            val placement = pendingTransformations.remove(instanceId) ?: continue
            val update = displayed.project.moveConfiguration(instanceId, placement)
            if (update.isPresent && update.get().second && update.get().first.id >= 0L) {
                moved.add(update.get().first)
            }
        }
        if (moved.isNotEmpty()) {
            updater.update(displayed.project, false, listOf(), moved, listOf(), false)
        }
    }

    /** The displayed project. */
    val project: Project
        get() = displayed.project

    /** The state the configurator displays. */
    val projectState: ProjectState
        get() = controller.state.projectState

    /**
     * The displayed state now holds [project] (the stored version of the displayed one, its
     * configurations at the same places); the buttons that depend on the project update.
     */
    fun setProject(project: Project) {
        controller.state.projectState.project = project
        controller.listeners.forEach(ConfiguratorButtonsListener::class.java) { it.updateProjectRelatedButtons() }
    }

    /** Why a part of a displayed configuration changes in the scene. */
    enum class LoadingReason {
        ADDED,
        WILL_LOAD_FROM_CACHE,
        FINISH_CACHE_UNLOADING,
        WILL_REMOVE_FROM_3D,
        REMOVED,
    }

    private val partStates = ConcurrentHashMap<Pair<Long, Long>, LoadingReason>()

    /**
     * Records where a part of a configuration is in its loading or removal; the buttons that
     * depend on the displayed parts are updated.
     */
    fun updateState(reason: LoadingReason, configuration: Configuration, part: FurniturePart, project: Project) {
        val key = configuration.instanceId() to part.id()
        if (reason == LoadingReason.REMOVED) partStates.remove(key) else partStates[key] = reason
        if (project === displayed.project) {
            controller.listeners.forEach(ConfiguratorButtonsListener::class.java) { it.updateConfigRelatedButtons() }
        }
    }

    /** @return the last change of the part on that configuration, absent when none is under way */
    fun stateOf(configuration: Configuration, part: FurniturePart): Optional<LoadingReason> =
        Optional.fromNullable(partStates[configuration.instanceId() to part.id()])

    /** How far the download of the models picked from a chooser item has gone. */
    class LoadingProgress(val configuration: Configuration, val source: PartChooserItem) {
        @Volatile
        var totalSize: Long = 0L

        @Volatile
        var downloadedSize: Long = 0L

        /** Where the load is. */
        @Volatile
        var state: ConfiguratorState.LoadState = ConfiguratorState.LoadState.DOWNLOADING

        /** What is left to download. */
        val remaining: Long
            get() = totalSize - downloadedSize

        companion object {
            /** @return the key of the progress of the loads from that item onto that configuration */
            @JvmStatic
            fun key(instanceId: Long, source: PartChooserItem): String = "$instanceId:${source.hashCode()}"
        }
    }

    /** The downloads under way, by [LoadingProgress.key]. */
    val loadingProgresses: MutableMap<String, LoadingProgress> = ConcurrentHashMap()

    /** Told each time a download makes progress. */
    val loadingProgressNotifier = com.talrerel.gwtasync.rx.Observable<LoadingProgress>()

    /** @return the progress of the load picked from that item onto that configuration, absent when none runs */
    fun loadingProgressOf(configuration: Configuration, item: PartChooserItem): Optional<LoadingProgress> =
        Optional.fromNullable(loadingProgresses[LoadingProgress.key(configuration.instanceId(), item)])

    /**
     * The load picked from that item ends ([ConfiguratorState.LoadState.DONE] or
     * [ConfiguratorState.LoadState.ERROR]): its last state is published and it is forgotten.
     */
    fun endLoading(configuration: Configuration, source: Optional<PartChooserItem>, state: ConfiguratorState.LoadState) {
        if (!source.isPresent) return
        val progress = loadingProgresses.remove(LoadingProgress.key(configuration.instanceId(), source.get())) ?: return
        progress.state = state
        loadingProgressNotifier.publish(progress)
    }

    /**
     * A part is about to be loaded onto the configuration; a load picked from a chooser item gets
     * its download progress followed.
     */
    fun loadPart(reason: LoadingReason, configuration: Configuration, part: FurniturePart, source: Optional<PartChooserItem>) {
        if (source.isPresent) {
            val key = LoadingProgress.key(configuration.instanceId(), source.get())
            loadingProgresses.getOrPut(key) { LoadingProgress(configuration, source.get()) }
        }
        updateState(reason, configuration, part, displayed.project)
    }

    /** The configuration itself is loaded (added to the scene): the buttons that depend on it update. */
    fun loadConfiguration(reason: LoadingReason, configuration: Configuration, source: Optional<PartChooserItem>) {
        if (reason == LoadingReason.ADDED) {
            controller.listeners.forEach(ConfiguratorButtonsListener::class.java) {
                it.updateConfigRelatedButtons()
                it.updateProjectRelatedButtons()
            }
        }
    }

    fun setPossibleActions(actions: Array<PathListener.PathActions>) {
        possibleActions = actions
    }

    /** Writes the configurations of a project to the local database, off the UI thread. */
    inner class ProjectUpdater {
        /**
         * Saves the added and updated configurations (all of the project's with [wholeProject]) and
         * deletes the removed ones; with [refreshProjects] the project screens are refreshed once
         * it is done. Failures are reported with the project.
         */
        fun update(
            project: Project,
            wholeProject: Boolean,
            added: List<Configuration>,
            updated: List<Configuration>,
            removed: List<Configuration>,
            refreshProjects: Boolean,
        ) {
            val toSave = if (wholeProject) project.basicConfigurations() else added + updated
            Completable.fromAction {
                val local = DataLayer.instance().dataProvider.local().configuration()
                toSave.forEach { local.saveConfiguration(it) }
                removed.filter { it.id > 0L }.forEach { local.deleteConfiguration(it.id) }
            }.subscribeOn(Schedulers.io())
                .subscribe({
                    if (refreshProjects) {
                        Controller.get().refresh(ControllerApp.Refreshable.PROJECTS)
                    }
                }, { Controller.get().report(ErrorConverter.from(it).withProject(project).build()) })
        }
    }
}
