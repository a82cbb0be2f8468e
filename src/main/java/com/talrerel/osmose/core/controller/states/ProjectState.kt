package com.talrerel.osmose.core.controller.states

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

/**
 * A project as the configurator loads or shows it: the project, how it is loaded over what is
 * displayed, the configurations it replaces and the 3D mode it asks for.
 */
class ProjectState : Serializable {
    var project: Project = Project()
    var loadType: ConfigurationLoadType = ConfigurationLoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
    /** The 3D mode asked for by whoever opened the state; it overrides the catalog's default. */
    var preferred3dMode: Optional<Mode3d> = Optional.absent()
    /** The configurations of the displayed project that this state replaces. */
    val configurationsToReplace: MutableList<Configuration> = ArrayList()
    /** Instance ids of the configurations whose parts the engine has unloaded from its cache. */
    val unloadedFromCache: MutableSet<Long> = LinkedHashSet()

    /** Openers set the 3D mode under this name. */
    var mode3d: Optional<Mode3d>
        get() = preferred3dMode
        set(value) {
            preferred3dMode = value
        }

    /**
     * Instance ids of the configurations this state is about (the recap selects them); empty means
     * all of the project's.
     */
    val instanceIds: MutableList<Long> = ArrayList()

    /** @return a state like this one over a copy of the project, so changes to it stay here */
    fun copy(): ProjectState {
        val copy = ProjectState()
        copy.project = project.copy()
        copy.loadType = loadType
        copy.preferred3dMode = preferred3dMode
        copy.configurationsToReplace.addAll(configurationsToReplace)
        copy.unloadedFromCache.addAll(unloadedFromCache)
        copy.instanceIds.addAll(instanceIds)
        copy.projectVisibility = projectVisibility
        return copy
    }

    /**
     * @return a copy of this state whose project carries the name, photo and tags of [info] (the
     * project about to be created or renamed)
     */
    fun withCreationInfo(info: ProjectCreationInfo): ProjectState {
        val copy = copy()
        copy.project.setName(info.projectName)
        copy.project.setPhoto(Optional.fromNullable(info.projectPhoto))
        copy.project.replaceUniqueTagOfCategory(Optional.fromNullable(info.customerNameTag), LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        copy.project.replaceUniqueTagOfCategory(Optional.fromNullable(info.loginTag), LocalTag.ProjectTagCategory.USER_LOGIN)
        return copy
    }

    /** The state now holds [project] (the stored version of its project). */
    fun updateProject(project: Project) {
        this.project = project
    }

    /** The configurations this state is about: those of [instanceIds], or all when there are none. */
    private fun targetedConfigurations(): List<Configuration> =
        project.basicConfigurations().filter { instanceIds.isEmpty() || instanceIds.contains(it.instanceId()) }

    /** A single furniture with a web page can be sent as the link to that page. */
    fun canSendAsLink(): Boolean {
        val configurations = targetedConfigurations()
        return configurations.size == 1 && configurations[0].hasFurniture() && configurations[0].furniture().hasUrl()
    }

    /** @return the web page of the furniture sent as a link (only when [canSendAsLink]) */
    fun getLink(): String = targetedConfigurations()[0].furniture().url().get()

    /** The configurations of the project, by instance id. */
    val configurations: Map<Long, Configuration>
        get() = project.configurations

    /** The configuration as the project holds it, absent when it is not (or no longer) in it. */
    fun optionalConfiguration(configuration: Configuration): Optional<Configuration> =
        Optional.fromNullable(project.configurations[configuration.instanceId()])

    /** Whether the project's name and price are shown over the 3D view. */
    enum class Visibility {
        VISIBLE,
        HIDDEN,
    }

    private var projectVisibility = Visibility.VISIBLE

    fun visibility(): Visibility = projectVisibility

    fun setVisibility(visibility: Visibility) {
        projectVisibility = visibility
    }

    /** The project is drawn freely (opened as a project, or added to), not one configuration alone. */
    fun isFreeDraw(): Boolean = loadType != ConfigurationLoadType.CLEAN_LOAD_CONFIG

    /** The configurations selected in the 3D view, in selection order. */
    fun selection(): List<Configuration> =
        com.talrerel.osmose.core.app.wiring.Controller.configurator().selection()

    /** The configuration the toolboxes work on: the only one selected. */
    fun currentConfiguration(): Optional<Configuration> =
        com.talrerel.osmose.core.app.wiring.Controller.configurator().targetConfiguration()

    /** Actions that do nothing (a banner recap without chooser to open). */
    object NoOp {
        @JvmField
        val action = com.talrerel.osmose.core.utils.functions.Action0 {}
    }

    fun onCacheUnloaded(configurationInstanceId: Long) {
        unloadedFromCache.add(configurationInstanceId)
    }

    /**
     * How a state is loaded over what the configurator displays.
     */
    enum class ConfigurationLoadType(val isClean: Boolean, val keepsTransformations: Boolean) {
        /** Everything displayed is dropped, and the configuration is shown alone. */
        CLEAN_LOAD_CONFIG(true, false),
        /** Everything displayed is dropped; the project's stored positions are reset. */
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS(true, false),
        /** Everything displayed is dropped; the project's stored positions are kept. */
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS(true, true),
        /** The configurations are added to the displayed project. */
        ADD_CONFIGURATIONS(false, true),
        /** The configurations replace configurationsToReplace, at their own positions. */
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS(false, false),
        /** The configurations replace configurationsToReplace, at the replaced positions. */
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS(false, true),
    }
}
