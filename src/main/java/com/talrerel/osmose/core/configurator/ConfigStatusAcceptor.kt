package com.talrerel.osmose.core.configurator

import io.reactivex.functions.Consumer

/** Update whether the "Configuration" points are enabled. */
internal class ConfigStatusAcceptor(private val controller: ConfiguratorControllerImpl) :
    Consumer<Boolean> {
    /**
     * The flag alone decides enabling. The second argument is always false.
     */
    override fun accept(it: Boolean) = controller.ui.setPointsOfConfigurationEnabled(it, false)
}
