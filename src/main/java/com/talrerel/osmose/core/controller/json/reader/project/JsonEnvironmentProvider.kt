package com.talrerel.osmose.core.controller.json.reader.project

import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.tools.json.JsonResult

/**
 * The environments of exported projects: each is written inside its project, under "environment".
 */
class JsonEnvironmentProvider : EnvironmentProvider {
    companion object {
        fun environment(jsonProject: JsonResult): JsonResult = jsonProject.child("environment")
    }
}
