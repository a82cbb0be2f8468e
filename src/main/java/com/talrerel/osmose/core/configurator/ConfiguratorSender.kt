package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler
import java.io.File

/**
 * Sends the configured project from the 3D view: the recap buttons (add to cart, direct sends)
 * ask for it with the sender version to use; the project's listeners are then told it is ready to
 * be finalized (its recap opens), with the photo of the view when one was taken.
 */
class ConfiguratorSender internal constructor(private val controller: ConfiguratorControllerImpl) {

    /** The sender version of the last send asked for, absent before the first. */
    var senderVersion: Optional<SenderVersion> = Optional.absent()
        private set

    /** The scene's next frame is saved as the project's photo (a project screenshot), then the project is finalized. */
    fun send(version: SenderVersion, source: ConfiguratorInputsListener.Inputs) {
        senderVersion = Optional.of(version)
        controller.screenshot(ScreenShotHandler.ScreenshotMode.SCENE, CaptureHelper.ScreenshotType.PROJECT,
            { finalize(Optional.of(it), source) }, { finalize(Optional.absent(), source) },
            { Controller.get().configurator.scheduleDirect { finalize(Optional.absent(), source) } })
    }

    private fun finalize(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs) =
        controller.listeners.forEach(ConfiguratorProjectListener::class.java) { it.onProjectReadyToFinalize(photo, source) }
}
