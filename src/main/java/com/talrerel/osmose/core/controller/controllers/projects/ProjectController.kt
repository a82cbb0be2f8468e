package com.talrerel.osmose.core.controller.controllers.projects

/** The core's projects; its callers (AppProjectControllerImpl) are not in the build yet. */
interface ProjectController
