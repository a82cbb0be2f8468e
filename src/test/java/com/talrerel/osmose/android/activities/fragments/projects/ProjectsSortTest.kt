package com.talrerel.osmose.android.activities.fragments.projects

import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

/** The projects list order: newest first by date; by name with case ignored, newest first on a tie. */
class ProjectsSortTest {
    private fun project(name: String, time: Long) = Project().apply {
        setName(name)
        setLastUpdateDate(Date(time))
    }

    @Test
    fun projectsAreSortedByDateOrByName() {
        val projects = listOf(project("Alpha", 1), project("beta", 3), project("Beta", 2))
        assertEquals(listOf("beta", "Beta", "Alpha"),
            ProjectsFragment.sorted(projects, ProjectSorting.DATE).map { it.name() })
        assertEquals(listOf("Alpha", "beta", "Beta"),
            ProjectsFragment.sorted(projects, ProjectSorting.NAME).map { it.name() })
    }
}
