package com.talrerel.osmose.core.controller.utils.models

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A removal of parts from a displayed configuration: the configuration, the part the user removed
 * (null when the removal comes from no single part), the project holding it, and whether failures
 * go unreported.
 */
class RemovalContext(
    val configuration: Configuration,
    val part: FurniturePart?,
    val project: Project,
    val isSilent: Boolean,
)
