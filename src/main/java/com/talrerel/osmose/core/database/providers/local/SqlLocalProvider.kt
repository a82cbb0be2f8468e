/*
 * Adapts the app's model objects to the SQL stores. LocalTagStore, ProjectStore and
 * ConfigurationStore share the one database function, and each provider object turns its interface
 * calls into store calls. Along the way it formats dates with DateFormats and unwraps Guava
 * Optionals into nullable values. Saving a configuration flattens it into a configuration row plus
 * accessory and shade rows, then writes the stored id back onto the Configuration.
 * executeInTransaction groups several store calls so they commit or roll back together.
 */
package com.talrerel.osmose.core.database.providers.local

import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.providers.LocalProvider
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.geometry.Transformations

/**
 * Local providers over the local SQLite database.
 */
class SqlLocalProvider(private val db: () -> SQLiteDatabase) : LocalProvider {
    private val tags = LocalTagStore(db)
    private val projects = ProjectStore(db)
    private val configurations = ConfigurationStore(db)

    private val localTag = object : LocalTagProvider {
        override fun createTag(toCreate: LocalTag): Long =
            tags.createTag(toCreate.name(), toCreate.category(), toCreate.color())

        // A present tagToFind wins, and the taggable arguments are ignored. Otherwise taggableType
        // must be present, since Optional.get throws IllegalStateException when it is absent. An
        // empty taggableIds lists each tag of the type once.
        override fun dataResultFor(
            tagToFind: Optional<LocalTag>,
            taggableType: Optional<Taggable.TaggableType>,
            taggableIds: Collection<Long>
        ): DataResult = if (tagToFind.isPresent) {
            tags.findTag(tagToFind.get().name(), tagToFind.get().category())
        } else {
            tags.tagsOf(taggableType.get().dbValue, taggableIds)
        }

        // All links are inserted in one transaction: if any insertOrThrow fails, the links
        // inserted before it are rolled back too.
        override fun linkTagsToTaggables(taggablesAndTagIds: Collection<Pair<Taggable<*>, Long>>) =
            executeInTransaction {
                for (pair in taggablesAndTagIds) {
                    tags.link(pair.first.taggableType().dbValue, pair.first.taggableId(), pair.second)
                }
            }

        // Each tag id is removed by its own delete, with no enclosing transaction; ids with no
        // link delete nothing.
        override fun deleteTags(type: Taggable.TaggableType, taggableId: Long, tagIds: Collection<Long>) =
            tags.unlink(type.dbValue, taggableId, tagIds)
    }

    private val project = object : ProjectProvider {
        // Only the search's text narrows the result, as a LIKE %text% match on the name. An absent
        // search, an absent text or an empty text gives no name filter.
        override fun resultsFor(onlyVisible: Boolean, projectId: Optional<Long>, searchValues: Optional<ProjectSearch>): DataResult =
            projects.projects(
                onlyVisible,
                projectId.orNull(),
                if (searchValues.isPresent) searchValues.get().text.orNull() else null
            )

        override fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult = projects.linkedConfigurations(projectIds)

        override fun allProjectIds(onlyVisible: Boolean): DataResult = projects.allIds(onlyVisible)

        override fun deleteProject(projectId: Long): Long = projects.delete(projectId)

        // The environment id is the current base capture's id, or NULL when there is none.
        override fun createBasicProjectInfo(project: Project, visible: Boolean): Long = projects.create(
            project.name(), DateFormats.format(project.lastUpdateDate), project.environment().type().dbValue(), project.environment().currentBaseCapture().orNull()?.id(), visible, project.photo().orNull()
        )

        override fun updateBasicProjectInfo(project: Project) = projects.update(
            project.id(), project.name(), DateFormats.format(project.lastUpdateDate), project.environment().type().dbValue(),
            project.environment().currentBaseCapture().orNull()?.id(), project.photo().orNull()
        )

        override fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>) =
            projects.linkConfigurations(projectId, configurationIds)

        override fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>) =
            projects.unlinkConfigurations(projectId, configurationIds)
    }

    private val configuration = object : ConfigurationProvider {
        override fun getConfigurationData(configurationId: Long): DataResult = configurations.configuration(configurationId)

        override fun getAccessories(configurationId: Long): DataResult = configurations.accessories(configurationId)

        override fun getShades(configurationId: Long): DataResult = configurations.shades(configurationId)

        override fun saveConfiguration(configuration: Configuration): Long {
            // Parametric fields are read only when the configuration reports parametric
            // information; otherwise all six parametric columns are stored as NULL.
            val parametric = if (configuration.hasParametricInformation()) configuration.parametricInformation() else null
            val row = ConfigurationStore.Row(
                configuration.furniture().id(),
                DateFormats.format(configuration.creationDate),
                position(configuration.transformations()),
                rotation(configuration.transformations()),
                configuration.themeInstance().theme().orNull()?.id(),
                configuration.assemblyThemeInstance().theme().orNull()?.id(),
                configuration.furniture().selectedVariant().orNull()?.id(),
                parametric?.type?.serverValue(),
                parametric?.doorPanelCount,
                parametric?.fixedIndividualDoorWidth,
                parametric?.depth,
                parametric?.height,
                parametric?.width
            )
            // Accessory rows are inserted in the order of configuration.accessories(). Here
            // targetCategories gets the targets string and targetFurniture is always null.
            val accessories = configuration.accessories().map { (instance, accessory) ->
                ConfigurationStore.AccessoryRow(
                    instance.id(), accessory.id(), instance.location().parentId, instance.compatibility().targetId,
                    PartInstance.PartTarget.asString(instance.location().targets), null, instance.location().level,
                    position(accessory.transformations()), rotation(accessory.transformations())
                )
            }
            // Opacity and rotation come from the state of the shade's parent instance, looked up
            // by the location's parentId, not from the shade itself.
            val shades = configuration.shades().map { (instance, shade) ->
                val state = configuration.instanceState(instance.location().parentId)
                ConfigurationStore.ShadeRow(
                    instance.id(), shade.id(), instance.compatibility().targetId,
                    PartInstance.PartTarget.asString(instance.location().targets), instance.location().parentId,
                    state.isOpaque, state.isRotated
                )
            }
            // An id above 0 marks a stored configuration and leads to an update. An id of 0 or
            // below becomes null, so save inserts a new row and SQLite picks its id.
            val id = configurations.save(configuration.id.takeIf { it > 0 }, row, accessories, shades)
            // Writing the id back means a later save of the same object replaces that row instead
            // of inserting another.
            configuration.id = id
            return id
        }

        override fun deleteConfiguration(configurationId: Long) = configurations.delete(configurationId)
    }

    /**
     * This object overrides no members, so it offers only what EnvironmentProvider itself defines.
     */
    private val environment = object : EnvironmentProvider {}

    override fun localTag(): LocalTagProvider = localTag

    override fun configuration(): ConfigurationProvider = configuration

    override fun project(): ProjectProvider = project

    override fun environment(): EnvironmentProvider = environment

    /**
     * If action throws, setTransactionSuccessful is skipped, endTransaction rolls back everything
     * action wrote, and the exception reaches the caller.
     */
    override fun executeInTransaction(action: () -> Unit) {
        val database = db()
        database.beginTransaction()
        try {
            action()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    private companion object {
        /**
         * A missing transformation or position stores the origin (0, 0, 0); the array always has
         * the 3 values putTransformations indexes.
         */
        fun position(transformations: Transformations?): FloatArray =
            transformations?.position()?.let { floatArrayOf(it.x, it.y, it.z) } ?: floatArrayOf(0f, 0f, 0f)

        /**
         * A missing rotation stores the identity quaternion (0, 0, 0, 1) in x, y, z, w order,
         * giving the 4 values putTransformations expects.
         */
        fun rotation(transformations: Transformations?): FloatArray =
            transformations?.rotation()?.let { floatArrayOf(it.x, it.y, it.z, it.w) } ?: floatArrayOf(0f, 0f, 0f, 1f)
    }
}
