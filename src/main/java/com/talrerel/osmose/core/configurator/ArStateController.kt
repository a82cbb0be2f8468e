package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey
import io.reactivex.disposables.Disposable
import java.io.Serializable

/**
 * The configurator screen's life as the configurator sees it: the opening state it was launched
 * with (a state to load, a 3D mode), applied once the screen starts, and whether it runs.
 */
class ArStateController internal constructor(private val controller: ConfiguratorControllerImpl) {
    private var openingState: Map<Enum<*>, Serializable> = emptyMap()
    private var openingApplied = false
    private var opening: Disposable? = null

    /** The screen is created with the values of its launching intent. */
    fun initOpeningState(values: Map<Enum<*>, Serializable>) {
        openingState = HashMap(values)
        openingApplied = false
    }

    /** The values restored with the screen (absent: none were saved). */
    fun setOpeningState(values: Optional<out Map<Enum<*>, Serializable>>) {
        if (values.isPresent) {
            initOpeningState(values.get())
            // The restored screen shows what it showed: its state is not loaded again.
            openingApplied = true
        }
    }

    /** Puts the values to reopen the screen as it is: the displayed state and 3D mode. */
    fun fillOpeningState(values: MutableMap<Enum<*>, Serializable>) {
        val displayed = controller.stateHolder.displayed
        if (displayed != null) {
            values[ConfiguratorStateKey.STATE_TO_LOAD] = displayed
        }
        values[ConfiguratorStateKey.OPENING_MODE] = controller.state.mode3d
    }

    /** A new intent reaches the running screen: its values are applied at once. */
    fun onNewIntent(values: Map<Enum<*>, Serializable>) {
        initOpeningState(values)
        if (controller.isActive()) {
            applyOpeningState()
        }
    }

    fun start() {
        controller.setActive(true)
        if (!openingApplied) {
            applyOpeningState()
        }
    }

    fun resume() {
        controller.setRunning(true)
    }

    fun pause() {
        controller.setRunning(false)
    }

    fun stop() {
        controller.setActive(false)
    }

    /** The screen is gone: a pending opening is dropped. */
    fun release() {
        opening?.dispose()
        opening = null
        controller.release()
    }

    private fun applyOpeningState() {
        openingApplied = true
        val values = HashMap<ConfiguratorStateKey, Any?>()
        for ((key, value) in openingState) {
            if (key is ConfiguratorStateKey) {
                values[key] = value
            }
        }
        opening?.dispose()
        opening = TimerSubscriber(controller, values).invoke()
    }
}
