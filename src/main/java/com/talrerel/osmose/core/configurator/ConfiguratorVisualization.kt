package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.callbacks.ARStatesInterface
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.File

/**
 * What the 3D view needs of the configurator: the 3D mode to draw, the AR marker, the camera
 * tracking and the device's quirks.
 */
class ConfiguratorVisualization internal constructor(private val controller: ConfiguratorControllerImpl) {
    /** The 3D mode the view draws. */
    val mode: Mode3d
        get() = controller.state.mode3d

    /** The image marker AR tracks, once a catalogue gives one. */
    var markerFile: File? = null

    fun marker(): Optional<File> = Optional.fromNullable(markerFile)

    /** What errors of the view are reported with: the displayed configurations. */
    val errorContext: Any
        get() = controller.state.configurations

    /** The device's distance from the marker, as the AR engine reports it. */
    var distanceState: ARStatesInterface.DistanceState = ARStatesInterface.DistanceState.UNKNOWN

    /** How the device is held toward the marker, as the AR engine reports it. */
    var orientationState: ARStatesInterface.OrientationState = ARStatesInterface.OrientationState.UNKNOWN

    /** Tells the configurator's listeners that the view has set a new AR state. */
    inner class Listeners {
        fun distanceStateChanged() =
            controller.listeners.forEach(ConfiguratorContextualEventsListener::class.java) { it.distanceFromMarkerChanged() }

        fun orientationStateChanged() =
            controller.listeners.forEach(ConfiguratorContextualEventsListener::class.java) { it.deviceOrientationChanged() }
    }

    val listeners = Listeners()

    /** The camera tracking as the AR engine reports it. */
    inner class Tracking : ARStatesInterface {
        @Volatile
        var trackingState: ARStatesInterface.TrackingState = ARStatesInterface.TrackingState.STOPPED
            private set

        /** Whether the tracking follows a first load (an opening) rather than a mode switch. */
        @Volatile
        var isFirstLoad: Boolean = false
            private set

        override fun onTrackingStateChanged(state: ARStatesInterface.TrackingState) {
            trackingState = state
        }

        fun setFirstLoad(firstLoad: Boolean) {
            isFirstLoad = firstLoad
        }
    }

    val tracking = Tracking()

    /** The device's quirks. */
    class Device {
        /** Some devices draw a black view unless the GL view is paused once after resuming. */
        fun requiresPauseOnResume(): Boolean = false
    }

    val device = Device()
}
