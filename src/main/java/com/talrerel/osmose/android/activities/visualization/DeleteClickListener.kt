package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer

/**
 * Deletes the stored project; what the 3D view shows stays, as a project not stored (the menu then
 * offers to create it again).
 */
internal class DeleteClickListener(private val configurer: ProjectMenuViewConfigurer) : View.OnClickListener {
    override fun onClick(v: View?) {
        val project = getProjectHolder(configurer.fragment).project
        DataLayer.projects().delete(listOf(project.id())).blockingSubscribe()
        project.removeAllIds()
        Controller.configurator().ui().closeProjectMenu()
    }
}
