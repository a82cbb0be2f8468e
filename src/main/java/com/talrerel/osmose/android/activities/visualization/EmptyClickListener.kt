package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller

/** Empties the displayed project of its furniture and stores it so. */
internal class EmptyClickListener(private val configurer: ProjectMenuViewConfigurer) : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().closeProjectMenu()
        Controller.projects().projectsEmpty(getProjectHolder(configurer.fragment).project, true)
    }
}
