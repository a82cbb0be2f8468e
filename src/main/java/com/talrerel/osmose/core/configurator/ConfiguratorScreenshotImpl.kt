package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.CaptureHelper

/**
 * Screenshots of the configurator.
 */
class ConfiguratorScreenshotImpl {
    /** A screenshot asked for: its [type] tells where it is saved and under which name. */
    class ScreenshotRequest(
        @JvmField var type: CaptureHelper.ScreenshotType = CaptureHelper.ScreenshotType.SCREENSHOT,
    )
}
