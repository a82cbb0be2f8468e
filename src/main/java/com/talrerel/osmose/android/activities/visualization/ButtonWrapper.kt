/*
 * Holds one button's key, its attached views and its displayed and enabled flags. The views are
 * nullable, are attached from outside and are dropped by clearViews, while the flags stay in
 * place. The button counts as visible only when both flags are true, and the enabled flag is also
 * pushed to the container's visibility.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import java.io.Serializable

class ButtonWrapper(internal val key: ButtonsManager.Buttons) : Serializable {
    internal var button: View? = null
    internal var container: View? = null
    private var associatedGroup: ButtonsManager.Buttons? = null
    internal var isDisplayed = true
    /**
     * When a container is attached, this setter also hides it (INVISIBLE keeps its layout space)
     * and stops its clicks. When no container is attached, only the flag changes.
     */
    internal var isEnabled = true
        set(isEnabled) {
            field = isEnabled
            if (container != null) {
                container!!.visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
                container!!.isClickable = isEnabled
            }
        }

    /*
     * Safety function : this button will be visible only if it is enabled AND displayed.
     */
    internal val isVisibleAndEnabled: Boolean
        get() = isDisplayed && isEnabled

    internal fun associateToGroup(group: ButtonGroup) {
        // Only the group's action key is stored, not the group itself.
        associatedGroup = group.action
    }

    internal fun clearViews() {
        button = null
        container = null
    }

    internal fun setDisplayedAndEnabled() {
        isDisplayed = true
        // This goes through the isEnabled setter, so an attached container becomes visible and
        // clickable again.
        isEnabled = true
    }

    override fun toString(): String {
        return key.toString()
    }
}
