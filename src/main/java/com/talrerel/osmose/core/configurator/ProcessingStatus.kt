package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener

/**
 * The configurator is busy while the result of a photo tool (a mask, lines) is on its way to the
 * capture: started when the tool is validated, finished once the result is saved or has failed.
 * The buttons are updated on each change.
 */
class ProcessingStatus internal constructor(private val listeners: ConfiguratorListeners) {
    @Volatile
    var isProcessing: Boolean = false
        private set

    fun start() = set(true)

    fun finish() = set(false)

    private fun set(processing: Boolean) {
        if (isProcessing != processing) {
            isProcessing = processing
            listeners.forEach(ConfiguratorButtonsListener::class.java) { it.updateConfigRelatedButtons() }
        }
    }
}
