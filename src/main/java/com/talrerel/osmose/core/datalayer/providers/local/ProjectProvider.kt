package com.talrerel.osmose.core.datalayer.providers.local

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Type for the objects that store the user's projects.
 */
interface ProjectProvider {
    /** Projects: 0 id, 1 name, 2 date, 3 environment type, 4 environment id, 5 photo. */
    fun resultsFor(onlyVisible: Boolean, projectId: Optional<Long>, searchValues: Optional<ProjectSearch>): DataResult

    /** Configurations of projects: 0 configuration id, 1 project id. */
    fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult

    /** Project ids (one column). */
    fun allProjectIds(onlyVisible: Boolean): DataResult

    /** Deletes a project; gives the number of projects deleted. */
    fun deleteProject(projectId: Long): Long

    /** Stores a new project (name, date, environment) and gives its id. */
    fun createBasicProjectInfo(project: Project, visible: Boolean): Long

    fun updateBasicProjectInfo(project: Project)

    fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>)

    fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>)
}
