package com.talrerel.osmose.android.interfaces.listeners

import com.talrerel.osmose.core.controller.states.ProjectCreationInfo

/** Saves a project from what a project form collected. */
interface ProjectSaver {
    fun saveProject(info: ProjectCreationInfo)
}
