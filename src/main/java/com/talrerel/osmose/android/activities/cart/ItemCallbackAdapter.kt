/*
 * Wraps a Kotlin lambda as a ProjectSaver, so saveProject simply hands its ProjectCreationInfo to
 * that lambda.
 */
package com.talrerel.osmose.android.activities.cart

import com.talrerel.osmose.android.interfaces.listeners.ProjectSaver
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo

internal class ItemCallbackAdapter(private val action: (ProjectCreationInfo) -> Unit) : ProjectSaver {
    override fun saveProject(projectCreationInfo: ProjectCreationInfo) = action(projectCreationInfo)
}
