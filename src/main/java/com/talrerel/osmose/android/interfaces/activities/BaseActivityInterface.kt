package com.talrerel.osmose.android.interfaces.activities

import com.google.common.base.Optional
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.model.objects.server.Category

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

    /** Same as [getController]. */
    operator fun get(key: BaseController.ControllerInstanceKey): BaseController = getController(key)

    /** The catalogue category the screen shows; absent on the screens outside the catalogue. */
    fun currentCategory(): Optional<Category> = Optional.absent()

    /** The height, in pixels, at the top of the content that the activity's bars cover. */
    fun topInset(): Int

    /** The height of the toolbar (the action bar) over the screens. */
    fun actionBarHeight(): Int

    /** The height of the header over a full-screen list: the toolbar. */
    fun getHeaderHeight(): Int = actionBarHeight()

    /** The margin over a full-screen list: the toolbar. */
    fun getTopMargin(): Int = actionBarHeight()

    /** The controller started for [key], as the type the caller expects. */
    @Suppress("UNCHECKED_CAST")
    fun <T> findController(key: BaseController.ControllerInstanceKey): T = getController(key) as T

    /** Same as [resetScreenHelp]. */
    fun removeState(key: String) = resetScreenHelp(key)

    /** Shows the help of the screen [key] (asking the screens shown), then marks it as seen. */
    fun resetScreenHelp(key: String)

    /** Tells whether the screen has content; the actions on its content show only then. */
    fun setHasContent(hasContent: Boolean)

    /** Opens the screen of a drawer entry, as a click on it does. */
    fun onNavigationItemSelected(item: NavigationItem?)

    /** Shows [data]'s message, with its action as a button when it has one (a crouton). */
    fun showSnack(data: com.talrerel.osmose.android.util.SnackData) {
        val builder = CroutonBuilder.create().withText(data.message)
        if (data.hasAction()) {
            builder.withButton(data.actionLabel, data.action)
        }
        displayMessage(builder.config)
    }

    /** Same as [resetScreenHelp]: shows the help of the screen [key]. */
    fun startHelp(key: String) = resetScreenHelp(key)

    /** Shows or hides the toolbar over the screens (hidden while a toolbox covers the 3D view). */
    fun setToolbarVisible(visible: Boolean) {}

    /** The view of a screen part is destroyed: what the activity showed for it goes too. */
    fun onViewDestroyed(view: Any) {}

    fun register(listener: BaseActivityListener)

    fun unregister(listener: BaseActivityListener)
}
