package com.talrerel.osmose.android.interfaces.activities

import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.core.controller.error.ErrorConverter

/**
 * What the screen parts (fragments, helpers, controllers) may ask of their activity: messages,
 * controllers, drawer navigation and the [BaseActivityListener] registration.
 */
interface BaseActivityInterface {

    /** Shows a crouton built by [CroutonBuilder]. */
    fun displayMessage(config: CroutonBuilder.CroutonConfig)

    /** Shows the message of an error. */
    fun displayMessage(error: ErrorConverter.TalrerelError)

    /** Same as [displayMessage]. */
    fun showCrouton(config: CroutonBuilder.CroutonConfig)

    /** Shows the message of an error raised by a screen part. */
    fun displayError(error: ErrorConverter.TalrerelError)

    /** Same as [displayMessage] for an error. */
    fun showError(error: ErrorConverter.TalrerelError) = displayMessage(error)

    /** The controller started for [key] (see BaseActivity.startedControllers). */
    fun getController(key: BaseController.ControllerInstanceKey): BaseController

    /** Opens the screen of a drawer entry, as a click on it does. */
    fun onNavigationItemSelected(item: NavigationItem?)

    fun register(listener: BaseActivityListener)

    fun unregister(listener: BaseActivityListener)
}
