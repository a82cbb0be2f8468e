/*
 * Reports a failed command by converting the exception with ErrorConverter and passing only the
 * converted message to the global Controller's report.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal object DefaultFailureListener : CommandService.CommandFailureListener {
    override fun onFailed(throwable: Exception) {
        Controller.get().report(ErrorConverter.convert(throwable).message)
    }
}
