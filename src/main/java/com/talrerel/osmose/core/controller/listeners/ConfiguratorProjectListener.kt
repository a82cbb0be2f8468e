package com.talrerel.osmose.core.controller.listeners

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/**
 * Told when the configurator has made a project from a room capture, and when the displayed project
 * is ready to be finalized (added to the cart or sent) from the given input.
 */
interface ConfiguratorProjectListener {
    fun onCaptureProjectCreated(captureProject: Project)

    fun onProjectReadyToFinalize(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?)
}
