/*
 * Turns failures on the config-status stream into reports to the shared controller.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import io.reactivex.functions.Consumer

/** Convert the exception and report it. */
internal class ConfigStatusErrorHandler(private val controller: ConfiguratorControllerImpl) :
    Consumer<Throwable> {
    /**
     * The configurations are read when the error arrives, not when the subscription was made.
     */
    override fun accept(throwable: Throwable) =
        Controller.get().reportError(
            ErrorConverter.from(throwable).withContext(controller.state.configurations).error
        )
}
