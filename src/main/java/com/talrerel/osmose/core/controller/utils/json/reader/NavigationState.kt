/*
 * Answers the reads of a LocalProvider from a project in a JSON export, so the file can stand
 * where local data is expected. Each read returns a DataResult of rows, each row a map from column
 * index to value, which the rows helper builds from the file's JSON objects. Configuration reads
 * find their object by id among the project's configurations and its environment's room. Tag
 * queries give no rows, and every create, link, save or delete throws NotImplementedException, so
 * only reads work.
 */
package com.talrerel.osmose.core.controller.utils.json.reader

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.json.reader.base.JsonDataResult
import com.talrerel.osmose.core.controller.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.json.reader.project.JsonEnvironmentProvider
import com.talrerel.osmose.core.controller.json.reader.project.JsonProjectProvider
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.DataWriter
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.providers.LocalProvider
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.exceptions.NotImplementedException
import com.talrerel.osmose.core.tools.json.JsonResult

/**
 * The local data of an exported project file, read only: its project, the project's
 * configurations and environment. An export holds no tags.
 */
class NavigationState(private val provider: JsonProvider) : LocalProvider {
    /**
     * Project data comes through this file's provider; the environment provider is built with no
     * arguments.
     */
    private val projects = JsonProjectProvider(provider)
    private val environments = JsonEnvironmentProvider()

    private val tags = object : LocalTagProvider {
        override fun createTag(toCreate: LocalTag): Long =
            throw NotImplementedException("Not implemented in json provider !")

        // Any query, whatever tag, type or ids it names, returns an empty result instead of
        // throwing, so reading tags for imported items finds none.
        override fun dataResultFor(
            tagToFind: Optional<LocalTag>,
            taggableType: Optional<Taggable.TaggableType>,
            taggableIds: Collection<Long>
        ): DataResult = rows { }

        override fun linkTagsToTaggables(taggablesAndTagIds: Collection<Pair<Taggable<*>, Long>>) =
            throw NotImplementedException("Not implemented in json provider !")

        override fun deleteTags(type: Taggable.TaggableType, taggableId: Long, tagIds: Collection<Long>) =
            throw NotImplementedException("Not implemented in json provider !")
    }

    /**
     * Each of the three reads looks its configuration up again by id, walking the project's
     * configurations and then the room.
     */
    private val configurations = object : ConfigurationProvider {
        // An id found nowhere in the file adds no row, so the result is empty rather than an
        // error.
        override fun getConfigurationData(configurationId: Long): DataResult = rows { data ->
            configuration(configurationId)?.let { json ->
                val row = mutableMapOf<Int, Any?>()
                row[0] = json.getLong("id")
                row[1] = json.getLong("furniture_id")
                row[2] = json.getString("date")
                // Position fills columns 3 to 5 and rotation fills 6 to 9, which is why the theme
                // ids start at column 10.
                putTransformations(row, 3, json.child("furniture_transformations"))
                row[10] = json.getLong("dressing_theme_id")
                row[11] = json.getLong("assembly_theme_id")
                // Column 12 is always null; it is the only column of this row not read from the
                // file.
                row[12] = null
                row[13] = json.getString("param_type")
                row[14] = json.getInteger("param_count")
                row[15] = json.getDouble("param_door_width")
                row[16] = json.getDouble("param_depth")
                row[17] = json.getDouble("param_height")
                row[18] = json.getDouble("param_width")
                data.add(row)
            }
        }

        // Each accessory object becomes one row; a configuration without an accessories array, or
        // an unknown id, yields no rows.
        override fun getAccessories(configurationId: Long): DataResult = rows { data ->
            configuration(configurationId)?.children("accessories")?.forEach { json ->
                val row = mutableMapOf<Int, Any?>()
                row[0] = json.getLong("relationship_id")
                row[1] = json.getLong("accessory_id")
                row[2] = json.getLong("parent_id")
                row[3] = json.getString("location_internal_id_suffix")
                row[4] = json.getString("location_internal_id")
                row[5] = json.getLong("location_id")
                row[6] = json.getInteger("level")
                // The accessory's placement takes columns 7 to 13, right after level at column 6.
                putTransformations(row, 7, json.child("accessory_transformation"))
                data.add(row)
            }
        }

        // Shades carry no placement, so each shade row has just columns 0 to 6.
        override fun getShades(configurationId: Long): DataResult = rows { data ->
            configuration(configurationId)?.children("shades")?.forEach { json ->
                val row = mutableMapOf<Int, Any?>()
                row[0] = json.getLong("relationship_id")
                row[1] = json.getLong("shade_id")
                row[2] = json.getLong("zone_id")
                row[3] = json.getString("material_ids")
                row[4] = json.getLong("parent_id")
                row[5] = json.getBoolean("opaque")
                row[6] = json.getBoolean("rotated")
                data.add(row)
            }
        }

        // A file being read cannot be written: saving or deleting a configuration throws.
        override fun saveConfiguration(configuration: Configuration): Long =
            throw NotImplementedException("Not implemented in json provider !")

        override fun deleteConfiguration(configurationId: Long) =
            throw NotImplementedException("Not implemented in json provider !")
    }

    /** The configuration of the file with this id: a project's, or its room's. */
    private fun configuration(configurationId: Long): JsonResult? =
        JsonProjectProvider.jsonProjectFrom(provider).flatMap { project ->
            project.children("configurations") + JsonEnvironmentProvider.environment(project).children("room")
        }.firstOrNull { it.getLong("id") == configurationId }

    /** Position (3 floats) then rotation (4 floats) from index [from]. */
    private fun putTransformations(row: MutableMap<Int, Any?>, from: Int, json: JsonResult) {
        val position = json.child("position").floats()
        val rotation = json.child("rotation").floats()
        // getOrNull leaves a column null when an array is short; a position of two floats sets
        // column from + 2 to null instead of throwing.
        for (i in 0 until 3) row[from + i] = position.getOrNull(i)
        for (i in 0 until 4) row[from + 3 + i] = rotation.getOrNull(i)
    }

    /**
     * Wraps a fill function as a DataResult: fillData hands it the list to add rows to, and write
     * copies each column of a row into the DataWriter under its index.
     */
    private fun rows(fill: (MutableList<MutableMap<Int, Any?>>) -> Unit): DataResult = object : JsonDataResult() {
        override fun fillData(data: MutableList<MutableMap<Int, Any?>>) = fill(data)

        override fun write(robot: DataWriter, data: Map<Int, Any?>) {
            for ((index, value) in data) {
                robot.setValue(index, value)
            }
        }
    }

    /**
     * These accessors return the same provider instances on every call, each built once with this
     * object.
     */
    override fun localTag(): LocalTagProvider = tags

    override fun configuration(): ConfigurationProvider = configurations

    override fun project(): ProjectProvider = projects

    override fun environment(): EnvironmentProvider = environments

    /** Nothing is written to a file being read: the action just runs. */
    override fun executeInTransaction(action: () -> Unit) = action()
}
