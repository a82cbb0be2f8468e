/*
 * Serves read-only project queries from the "project" children of a JSON export. Each query
 * returns an anonymous JsonDataResult. Its fillData turns matching JSON objects into rows keyed by
 * column position, and its write copies those same positions to a DataWriter, so both halves of
 * each result must agree on the keys. Every mutating operation throws NotImplementedException.
 */
package com.talrerel.osmose.core.controller.json.reader.project

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.json.reader.base.JsonDataResult
import com.talrerel.osmose.core.controller.json.reader.base.JsonProviderBase
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.DataWriter
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.tools.exceptions.NotImplementedException
import com.talrerel.osmose.core.tools.json.JsonResult

class JsonProjectProvider(provider: JsonProvider) :
    JsonProviderBase(provider),
    ProjectProvider {
    override fun resultsFor(
        onlyVisible: Boolean,
        projectId: Optional<Long>,
        searchValues: Optional<ProjectSearch>
    ): DataResult =
        object : JsonDataResult() {
            // Rows are appended in the same order as the project children in the export.
            override fun fillData(data: MutableList<MutableMap<Int, Any?>>) {
                for (jsonProject in jsonProjectFrom(provider)) {
                    val result = mutableMapOf<Int, Any?>()

                    val id = jsonProject.getLong("id")
                    // An absent projectId keeps every project; a present one keeps only projects
                    // whose "id" equals it, e.g. Optional.of(7) keeps just the project with id 7.
                    if (!projectId.isPresent || projectId.get() == id) {
                        // Keys 0 to 5 are column positions that write below reads back, so both
                        // places must change together.
                        result[0] = id
                        result[1] = jsonProject.getString("name")
                        result[2] = jsonProject.getString("date")
                        // Column 3 reads "environment_type" from whatever
                        // JsonEnvironmentProvider.environment returns for this project, not from
                        // the project object itself.
                        result[3] = JsonEnvironmentProvider.environment(jsonProject).getString("environment_type")
                        // Column 4 is always null for JSON projects.
                        result[4] = null
                        // Column 5 (the photo) too: an exported project carries none.
                        result[5] = null
                        data.add(result)
                    }
                }
            }

            override fun write(
                robot: DataWriter,
                data: Map<Int, Any?>
            ) {
                // Column 0 goes through setId and the rest through setValue, matching the
                // id-versus-value split of the keys filled above.
                robot.setId(0, data[0])
                robot.setValue(1, data[1])
                robot.setValue(2, data[2])
                robot.setValue(3, data[3])
                robot.setValue(4, data[4])
                robot.setValue(5, data[5])
            }
        }

    override fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult =
        object : JsonDataResult() {
            override fun fillData(data: MutableList<MutableMap<Int, Any?>>) {
                for (jsonProject in jsonProjectFrom(provider)) {
                    val id = jsonProject.getLong("id")
                    if (projectIds.contains(id)) {
                        // Each configuration under a selected project yields one row of
                        // (configuration id, project id); an empty set selects nothing, and ids
                        // absent from the export yield no rows.
                        for (configuration in jsonProject.child("configurations").elements()) {
                            val result = mutableMapOf<Int, Any?>()
                            result[0] = configuration.getLong("id")
                            result[1] = id
                            data.add(result)
                        }
                    }
                }
            }

            override fun write(
                robot: DataWriter,
                data: Map<Int, Any?>
            ) {
                // Both columns hold ids, so both use setId.
                robot.setId(0, data[0])
                robot.setId(1, data[1])
            }
        }

    override fun allProjectIds(onlyVisible: Boolean): DataResult =
        object : JsonDataResult() {
            override fun fillData(data: MutableList<MutableMap<Int, Any?>>) {
                // One single-column row per project child, holding its id.
                for (jsonProject in jsonProjectFrom(provider)) {
                    val result = mutableMapOf<Int, Any?>()
                    result[0] = jsonProject.getLong("id")
                    data.add(result)
                }
            }

            override fun write(
                robot: DataWriter,
                data: Map<Int, Any?>
            ) {
                robot.setId(0, data[0])
            }
        }

    /**
     * The JSON export is only read here: this and every other write operation below throws.
     */
    override fun deleteProject(projectId: Long): Long = throw NotImplementedException("Not implemented in json provider !")

    override fun createBasicProjectInfo(
        project: Project,
        visible: Boolean
    ): Long = throw NotImplementedException("Not implemented in json provider !")

    override fun updateBasicProjectInfo(project: Project): Unit = throw NotImplementedException("Not implemented in json provider !")

    override fun linkConfigurationsToProject(
        projectId: Long,
        configurationIds: List<Long>
    ): Unit = throw NotImplementedException("Not implemented in json provider !")

    override fun unlinkConfigurationsFromProject(
        projectId: Long,
        configurationIds: List<Long>
    ): Unit = throw NotImplementedException("Not implemented in json provider !")

    companion object {
        // Returns all "project" children of the export root; every query above starts from this
        // list, so a change here reaches all three.
        fun jsonProjectFrom(provider: JsonProvider): List<JsonResult> = provider.json.children("project")
    }
}
