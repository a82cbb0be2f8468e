package com.talrerel.osmose.core.controller.controllers.projects

import com.talrerel.osmose.core.model.objects.runtime.Project

/** The core's projects: the work done on a stored project. */
interface ProjectController {

    /**
     * Empties [project]: its configurations are taken out of it, and with [save] the emptied
     * project is stored; the configurator showing it shows it empty.
     */
    fun projectsEmpty(project: Project, save: Boolean)
}
