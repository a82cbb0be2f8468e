package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.google.common.base.Optional
import com.talrerel.osmose.android.util.ProjectFormUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

/**
 * Creates the displayed project from the menu's form (its name and tags) and stores it, then closes
 * the menu; nothing is created while the name is empty.
 */
internal class CreationClickListener(private val configurer: ProjectMenuViewConfigurer) : View.OnClickListener {
    override fun onClick(v: View?) {
        val fragment = configurer.fragment
        val view = fragment.menuView ?: return
        if (!view.isNameValid) {
            return
        }
        val project = getProjectHolder(fragment).project
        val info = ProjectCreationInfo()
        ProjectFormUtils.collectChanges(info, project, view.fields)
        project.setName(info.projectName)
        project.replaceUniqueTagOfCategory(Optional.fromNullable(info.customerNameTag), LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        project.replaceUniqueTagOfCategory(Optional.fromNullable(info.loginTag), LocalTag.ProjectTagCategory.USER_LOGIN)
        fragment.projectController!!.projectSaver().save(project)
        Controller.configurator().ui().closeProjectMenu()
    }
}
