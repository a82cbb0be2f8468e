/*
 * Failures of engine commands, such as saving the mask, are converted to the application's error
 * form and reported through the controller, with no further handling.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal object EditorResultsFailureListener : CommandService.CommandFailureListener {
    override fun onFailed(throwable: Exception) {
        Controller.get().report(ErrorConverter.fromThrowable(throwable).error)
    }
}
