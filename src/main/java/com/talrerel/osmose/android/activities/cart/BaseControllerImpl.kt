package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentMode
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey

/**
 * Parent of the screen controllers: the activity's life-cycle calls ([onStart2], [onPause2],
 * [onSaveInstanceState2]) reach them as [onStart], [onPause] and [onSaveInstanceState].
 */
abstract class BaseControllerImpl(instanceKey: ControllerInstanceKey) : BaseController(instanceKey) {

    /** The mode the controller's fragments open in; saved with the controller's state. */
    protected var fragmentOpeningMode: FragmentMode = FragmentMode.NORMAL
        // Renamed on the JVM, where setFragmentOpeningMode is BaseController's.
        @JvmName("storeFragmentOpeningMode")
        set(value) {
            field = value
            setFragmentOpeningMode(value)
        }

    /** Set once the controller's screen data is set up (see the controllers' isInitialized). */
    protected var initialized: Boolean = false

    open fun isInitialized(): Boolean = initialized

    /** [isReady] as the controllers read and set it: the readiness of [BaseController]. */
    protected var isReady: Boolean
        @JvmName("readyFlag") get() = ready
        @JvmName("readyFlag") set(value) {
            ready = value
        }

    /** This tag under the controller's key (see [convertSavedStateTag]). */
    @JvmName("tagUnderKey")
    protected fun String.convertSavedStateTag(): String = convertSavedStateTag(this)

    open fun onStart() {}

    open fun onPause() {}

    open fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState2(outState)
    }

    override fun onStart2() {
        super.onStart2()
        onStart()
    }

    override fun onPause2() {
        super.onPause2()
        onPause()
    }

    override fun onSaveInstanceState2(outState: Bundle) {
        onSaveInstanceState(outState)
    }
}
