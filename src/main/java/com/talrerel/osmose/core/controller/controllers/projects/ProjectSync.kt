package com.talrerel.osmose.core.controller.controllers.projects

import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Keeps the project the configurator shows in step with the stored projects: usable while the
 * configurator is ready.
 */
class ProjectSync(private val configurator: ConfiguratorController) {

    fun isReady(): Boolean = configurator.isReady

    /** The project displayed now; only while [isReady]. */
    fun get(): DisplayedProject = DisplayedProject(configurator.state().projectState.project)

    class DisplayedProject(private val project: Project) {
        /**
         * [stored] was deleted from the store: when it is the project displayed, its ids are
         * dropped, so it is kept on screen as a new project and a later save stores it anew.
         */
        fun refresh(stored: Project) {
            if (project.id() > 0L && project.id() == stored.id()) {
                project.removeAllIds()
            }
        }
    }
}
