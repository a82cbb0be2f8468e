/*
 * Reports each command failure to the controller as an error built from the exception alone, with
 * no state attached.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal object ThrowableLogger : CommandService.FailureListener {
    override fun onFailed(throwable: Exception?) {
        // The !! throws if the service passes null.
        Controller.get().report(ErrorConverter.from(throwable!!).build())
    }
}
