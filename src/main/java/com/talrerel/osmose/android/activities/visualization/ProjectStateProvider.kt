/*
 * Supplies the current project state by reading it from the controller's configurator state each
 * time it is invoked.
 */
package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.app.wiring.Controller

internal object ProjectStateProvider : (
        () -> ProjectState
) {

    override operator fun invoke(): ProjectState = Controller.configurator.state().projectState
}
