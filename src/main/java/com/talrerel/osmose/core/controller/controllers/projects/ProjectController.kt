package com.talrerel.osmose.core.controller.controllers.projects

import com.talrerel.osmose.core.model.objects.runtime.Project

/** The core's projects: the work done on a stored project. */
interface ProjectController {

    /**
     * Empties [project]: its configurations are taken out of it, and with [save] the emptied
     * project is stored; the configurator showing it shows it empty.
     */
    fun projectsEmpty(project: Project, save: Boolean)

    /** What stores a project and its details (the project menu of the 3D view saves through it). */
    fun projectSaver(): com.talrerel.osmose.core.configuration.ProjectData = com.talrerel.osmose.core.datalayer.DataLayer.projects()
}
