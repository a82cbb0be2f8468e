package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A projects screen: told when a project is deleted, when the projects (or the search results)
 * are loaded, and when the projects changed as a whole (all deleted).
 */
interface AppProjectListener {
    fun onProjectDeleted(deletedProject: Project)

    fun onProjectListReady(forSearch: Boolean)

    fun onAllProjectsDeleted()

    fun notifyProjectsLoaded(forSearch: Boolean) = onProjectListReady(forSearch)

    fun onProjectsChanged() = onAllProjectsDeleted()
}
