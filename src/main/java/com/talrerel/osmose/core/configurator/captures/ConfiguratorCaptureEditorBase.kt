/*
 * Tracks which controller an editor is bound to: bindWithController stores it, and resetController
 * runs the subclass reset and then clears it to null.
 */
package com.talrerel.osmose.core.configurator.captures

import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl

abstract class ConfiguratorCaptureEditorBase : ConfiguratorCaptureEditor {
    protected var controller: ConfiguratorControllerImpl? = null

    internal fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
    }

    internal fun resetController() {
        // Called first, while controller is still set, so reset can still use it.
        reset()
        controller = null
    }

    /**
     * Called before the [controller] is set to `null`.
     */
    protected abstract fun reset()
}
