package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.states.ProjectState

/** Starts a new, empty project in the 3D view in place of the displayed one. */
internal class NewWordClickListener(private val configurer: ProjectMenuViewConfigurer) : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().closeProjectMenu()
        Controller.configurator().display(ProjectState())
    }
}
