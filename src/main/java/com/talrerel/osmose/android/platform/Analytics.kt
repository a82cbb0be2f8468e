package com.talrerel.osmose.android.platform

import java.util.Collections

/**
 * The app's analytics wrapper: the screens shown and the actions taken are recorded here, in the
 * order they happen, for the analytics service the app reports to (none is wired in this build).
 */
object Analytics {

    /** The screens tracked when shown. */
    enum class AnalyticsScreen {
        HOME,
        CATALOG,
        CART,
        FAVORITE,
        QRCODE,
        ABOUT,
        PROJECTS,
        SETTINGS
    }

    /** One recorded event: a screen shown or an action taken. */
    data class Event(val name: String, val value: String?)

    const val SCREEN_EVENT = "screen"
    const val SHORTCUT_CLICK_EVENT = "home_shortcut_click"

    private val recorded = Collections.synchronizedList(ArrayList<Event>())

    @JvmStatic
    fun trackScreen(screen: AnalyticsScreen) {
        recorded.add(Event(SCREEN_EVENT, screen.name))
    }

    /** A home page shortcut leading to the catalog was clicked. */
    @JvmStatic
    fun trackShortcutClick() {
        recorded.add(Event(SHORTCUT_CLICK_EVENT, null))
    }

    /** The events recorded so far, oldest first. */
    @JvmStatic
    fun events(): List<Event> = synchronized(recorded) { ArrayList(recorded) }
}
