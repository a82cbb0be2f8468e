/*
 * Writes the menu form's values back to the fragment's current project and saves it. It acts only
 * when the configurator is available, the menu is in an edition mode and the form actually differs
 * from the project.
 */
package com.talrerel.osmose.android.activities.visualization

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.android.util.ProjectFormUtils

/**
 * Saves the modified project name, customer name tag and user login tag
 * if necessary.
 */
internal class ProjectDetailsSaver(
    private val fragment: ToolProjectMenu,
) : (ToolProjectMenu.ProjectMenuView) -> Unit {
    override fun invoke(view: ToolProjectMenu.ProjectMenuView) {
        if (Controller.configurator.isAvailable()) {
            if (getMode(fragment).isEdition) {
                val info = ProjectCreationInfo()
                // collectChanges compares the project with the form fields and records the new
                // values and the changed flag in info.
                ProjectFormUtils.collectChanges(info, getProjectHolder(fragment).project, view.fields)
                if (info.changed) {
                    val project: Project = getProjectHolder(fragment).project
                    project.setName(info.projectName)
                    // A null customer or login tag from the form becomes Optional.absent() before
                    // it is passed to replaceUniqueTagOfCategory.
                    project.replaceUniqueTagOfCategory(
                        Optional.fromNullable(info.customerNameTag), LocalTag.ProjectTagCategory.CUSTOMER_NAME
                    )
                    project.replaceUniqueTagOfCategory(
                        Optional.fromNullable(info.loginTag), LocalTag.ProjectTagCategory.USER_LOGIN
                    )
                    // projectController must be set whenever there are changes, because the !!
                    // throws if it is null.
                    fragment.projectController!!.projectSaver().save(project)
                }
            }
        }
    }
}
