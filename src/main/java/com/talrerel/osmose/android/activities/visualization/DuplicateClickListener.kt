package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer

/**
 * Stores a copy of the displayed project (its configurations, environment and tags) under the name
 * "name (copy)", and shows the copy in the 3D view.
 */
internal class DuplicateClickListener(private val configurer: ProjectMenuViewConfigurer) : View.OnClickListener {
    override fun onClick(v: View?) {
        val fragment = configurer.fragment
        val copy = getProjectHolder(fragment).project.copy()
        copy.removeAllIds()
        copy.setName(fragment.getString(R.string.project_copy_name, copy.name()))
        val configurations = DataLayer.instance().dataProvider.local().configuration()
        for (configuration in copy.basicConfigurations()) {
            configuration.setId(configurations.saveConfiguration(configuration))
        }
        fragment.projectController!!.projectSaver().save(copy)
        Controller.configurator().ui().closeProjectMenu()
        Controller.configurator().openProject(copy)
    }
}
