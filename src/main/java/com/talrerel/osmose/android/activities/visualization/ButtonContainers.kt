package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** A button whose tap is handed to the configurator as [buttonInput]. */
interface ResetHandler {
    val buttonInput: ConfiguratorInputsListener.Inputs
}

/** Puts something back as it was once the buttons' containers are reset. */
fun interface Reseter {
    fun reset()
}

/** Empties [container] of the buttons of the mode left, ready for those of [mode3d]. */
internal fun resetContainer(container: TalrerelButtonLayout, mode3d: Mode3d) {
    container.clearButtons()
    container.visibility = View.VISIBLE
}

/** Shows [container] at once, or hides it. */
internal fun resetContainerVisibility(container: TalrerelButtonLayout, visible: Boolean) {
    container.alpha = 1f
    container.visibility = if (visible) View.VISIBLE else View.GONE
}
