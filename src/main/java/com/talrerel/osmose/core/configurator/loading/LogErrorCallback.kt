/*
 * Reports every CommandService command failure to the Controller, after converting the exception
 * into an error report through ErrorConverter.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal object LogErrorCallback : CommandService.CommandFailureListener {
    override fun onFailed(e: Exception) = Controller.get().report(ErrorConverter.fromThrowable(e).report)
}
