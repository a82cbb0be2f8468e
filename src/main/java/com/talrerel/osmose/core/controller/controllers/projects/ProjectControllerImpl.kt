package com.talrerel.osmose.core.controller.controllers.projects

import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl

/** Projects open in the configurator, so this controller works through the configurator's. */
class ProjectControllerImpl(private val configurator: ConfiguratorControllerImpl) : BaseControllerImpl(), ProjectController
