package com.talrerel.osmose.core.configuration

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * The user's projects, read from and written to the project provider of one data layer: their
 * basic information (rows 0 id, 1 name, 2 date, 3 environment type, 4 its capture's id, 5 photo), the links to their
 * configurations and their tags.
 */
class ProjectData(instance: DataLayer) : BaseDataLayer(instance) {

    private fun provider(): ProjectProvider = instance.dataProvider.local().project()

    /**
     * The projects, newest first. With visibleOnly, the projects kept out of the list (a 3D project
     * not saved yet) are left out. A search keeps the projects it matches: every searched tag, and
     * the text in the name or a tag.
     */
    fun loadProjects(localOnly: Boolean, searchValues: Optional<ProjectSearch>): List<Project> {
        val projects = ArrayList<Project>()
        val result = provider().resultsFor(localOnly, Optional.absent(), Optional.absent())
        try {
            while (result.moveToNext()) {
                val project = Project()
                project.setId(result.asLongOrZero(0))
                project.setName(result.asStringOrEmpty(1))
                result.asOptString(2).orNull()?.let { project.setLastUpdateDate(DateFormats.parse(it)) }
                project.environment().setType(EnvironmentType.fromDbValue(result.asStringOrNull(3)))
                // The capture (a photo or a white page) the project was saved in, from the stored captures.
                result.asLongOrNull(4)?.let { id ->
                    val captures = DataLayer.CaptureServiceFactory.get().dataStore()
                    project.environment().setUserCapture(captures.find(BaseCapture.CaptureType.USER, id).or(captures.find(BaseCapture.CaptureType.WHITEPAGE, id)))
                }
                project.setPhoto(result.asOptString(5))
                projects.add(project)
            }
        } finally {
            result.close()
        }
        if (projects.isEmpty()) {
            return projects
        }
        fillTags(projects)
        fillConfigurations(projects)
        return if (searchValues.isPresent) projects.filter { searchValues.get().matches(it) } else projects
    }

    /** [loadProjects] of the listed projects, one project at a time. */
    fun load(search: Optional<ProjectSearch>): Flowable<Project> =
        Flowable.defer { Flowable.fromIterable(loadProjects(true, search)) }
            .subscribeOn(Schedulers.io())

    /** Deletes the projects of [projectIds], with their configurations; gives each deleted project. */
    fun delete(projectIds: List<Long>): Flowable<Project> =
        Flowable.defer {
            val deleted = loadProjects(false, Optional.absent()).filter { projectIds.contains(it.id()) }
            deleted.forEach { deleteProject(it) }
            Flowable.fromIterable(deleted)
        }.subscribeOn(Schedulers.io())

    /** Deletes every listed project; gives each deleted project. */
    fun deleteAll(): Flowable<Project> =
        Flowable.defer {
            val deleted = loadProjects(true, Optional.absent())
            deleted.forEach { deleteProject(it) }
            Flowable.fromIterable(deleted)
        }.subscribeOn(Schedulers.io())

    /**
     * Stores [project] (created when it has no id yet, else updated) with its configurations and
     * tags, and gives it with its id. A project made from [reference] (the project shown in 3D)
     * that was only local keeps the stored id on the reference too.
     */
    fun saveProject(project: Project, reference: Optional<Project>, wasLocal: Boolean): Optional<Project> {
        save(project)
        if (wasLocal && reference.isPresent && reference.get() !== project) {
            reference.get().setId(project.id())
        }
        return Optional.of(project)
    }

    /** Stores [project] and its configurations and tags; a new project gets its id here. */
    fun save(project: Project): Project {
        if (project.id() <= 0L) {
            project.setId(provider().createBasicProjectInfo(project, true))
        } else {
            provider().updateBasicProjectInfo(project)
        }
        // Configurations are stored by the configurator when they change; those never stored yet
        // (a project created over the configurations shown in 3D) are stored with the project,
        // which keeps the links to them.
        project.allConfigurations().filter { it.id <= 0L }.forEach { DataLayer.configurations().saveConfiguration(it) }
        val configurationIds = project.allConfigurations().map { it.id }.filter { it > 0L }
        val linked = ArrayList<Long>()
        val links = provider().linkedConfigurationsFor(setOf(project.id()))
        try {
            while (links.moveToNext()) {
                linked.add(links.asLongOrZero(0))
            }
        } finally {
            links.close()
        }
        val removed = linked.filter { !configurationIds.contains(it) }
        if (removed.isNotEmpty()) {
            provider().unlinkConfigurationsFromProject(project.id(), removed)
        }
        provider().linkConfigurationsToProject(project.id(), configurationIds)
        DataLayer.localTagData.updateTags(project)
        return project
    }

    /**
     * Stores the details of [project] (name, date, environment and tags), leaving the links to its
     * configurations as they are.
     */
    fun saveDetails(project: Project): Project {
        provider().updateBasicProjectInfo(project)
        DataLayer.localTagData.updateTags(project)
        return project
    }

    private fun deleteProject(project: Project) {
        project.allConfigurations().forEach { instance.dataProvider.local().configuration().deleteConfiguration(it.id) }
        provider().deleteProject(project.id())
    }

    /**
     * The configurations of the projects, from the links of this data layer's project provider
     * (columns: configuration id, project id) and its stored configurations.
     */
    private fun fillConfigurations(projects: List<Project>) {
        val byId = projects.associateBy { it.id() }
        val links = ArrayList<Pair<Long, Long>>()
        val result = provider().linkedConfigurationsFor(byId.keys)
        try {
            while (result.moveToNext()) {
                links.add(Pair(result.asLongOrZero(1), result.asLongOrZero(0)))
            }
        } finally {
            result.close()
        }
        val loaded = ArrayList<com.talrerel.osmose.core.model.objects.runtime.Configuration>()
        for ((projectId, configurationId) in links) {
            val configuration = instance.configurations().getConfiguration(configurationId)
            if (configuration.isPresent) {
                byId[projectId]?.addConfiguration(configuration.get())
                loaded.add(configuration.get())
            }
        }
        // Their structures, parts and shades get what the catalogue attaches to them (models...).
        if (loaded.isNotEmpty()) {
            instance.configurations().fillExtraData(loaded)
        }
    }

    /**
     * Tags of the projects from this data layer's own tag provider (columns: taggable id, tag id,
     * name, color, category), so projects read from a file get none of the device's tags.
     */
    private fun fillTags(projects: List<Project>) {
        val byId = projects.associateBy { it.id() }
        val result = instance.dataProvider.local().localTag()
            .dataResultFor(Optional.absent(), Optional.of(Taggable.TaggableType.PROJECT), byId.keys)
        try {
            while (result.moveToNext()) {
                val tagId = result.asLongOrNull(1) ?: continue
                byId[result.asLongOrZero(0)]?.tags()?.add(LocalTag(tagId, result.asStringOrEmpty(2), result.asStringOrNull(4), result.asStringOrEmpty(3)))
            }
        } finally {
            result.close()
        }
    }
}
