package com.talrerel.osmose.android.interfaces.activities

import com.talrerel.osmose.core.app.wiring.ControllerApp

/**
 * A part of the screen (usually a fragment) registered on its activity through
 * [BaseActivityInterface.register]. The activity asks its listeners, highest [priority] first,
 * to handle the back key, the help requests and the content refreshes.
 */
interface BaseActivityListener : Comparable<BaseActivityListener> {

    /** Reloads what depends on the given kinds of content. */
    fun refreshContent(vararg refreshables: ControllerApp.Refreshable)

    /** Shows the help of the given screen key; true when this listener showed it. */
    fun openHelp(key: Any): Boolean

    /** True when this listener consumed the back key. */
    fun onBackPressed(): Boolean

    /** True when this listener consumed the back key while the drawer is open. */
    fun onBackPressedInDrawer(): Boolean

    fun setPriority(priority: Int)

    fun priority(): Int

    /** True when this listener is shown in the navigation drawer. */
    fun isInDrawer(): Boolean

    /** False keeps the activity open when the back key would finish it. */
    fun authorizeActivityClosing(): Boolean
}
