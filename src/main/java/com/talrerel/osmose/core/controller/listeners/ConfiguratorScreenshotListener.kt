/*
 * Callback pair: one method requests a screenshot in a given mode, the other signals it is ready.
 */
package com.talrerel.osmose.core.controller.listeners

import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler

interface ConfiguratorScreenshotListener {
    fun onScreenshotReady()

    fun takeScreenshot(mode: ScreenShotHandler.ScreenshotMode)
}
