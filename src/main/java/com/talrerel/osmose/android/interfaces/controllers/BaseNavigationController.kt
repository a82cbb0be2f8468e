package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import java.io.Serializable

/**
 * A controller whose screens follow one another in a [CatalogNavigator] (the catalogue, the
 * projects): it holds the navigation, the state of the screen's buttons and the search, and tells
 * its listeners when the shown item changes.
 */
interface BaseNavigationController<ITEM : CatalogNavigator.NavigationItem, BUTTONS : Enum<BUTTONS>, SEARCH : Serializable> :
    BaseController, ContentSupplier, CatalogNavigator.FragmentManagerProvider {

    /** Enabled, visible and forced (highlighted) state of each button of a screen. */
    class ButtonStates<B : Enum<B>> : Serializable {
        private val enabled = HashMap<B, Boolean>()
        private val visible = HashMap<B, Boolean>()
        private val forced = HashMap<B, Boolean>()

        fun setEnabled(button: B, value: Boolean) {
            enabled[button] = value
        }

        fun setVisible(button: B, value: Boolean) {
            visible[button] = value
        }

        fun setForced(button: B, value: Boolean) {
            forced[button] = value
        }

        fun isEnabled(button: B): Boolean = enabled[button] ?: false

        /** Shown: enabled, and not hidden. */
        fun isVisible(button: B): Boolean = isEnabled(button) && (visible[button] ?: true)

        fun isHighlighted(button: B): Boolean = forced[button] ?: false
    }

    /** What a navigation controller keeps across its screens. */
    abstract class BaseData<ITEM : CatalogNavigator.NavigationItem, BUTTONS : Enum<BUTTONS>, SEARCH : Serializable> {
        @JvmField
        val buttons = ButtonStates<BUTTONS>()

        /** The search of the screens, null when they have none. */
        @JvmField
        var search: SEARCH? = null

        var searchState: SEARCH?
            get() = search
            set(value) {
                search = value
            }

        /** The container the screens are shown in. */
        @JvmField
        var cache: Int = 0

        var history: Int
            get() = cache
            set(value) {
                cache = value
            }

        /** True while the first screen shown is the top of its content (nothing above it). */
        @JvmField
        var isRoot = true

        /** The navigation, null until the controller is bound. */
        abstract val navigator: CatalogNavigator?
    }

    fun attachListener(listener: Any)

    fun detachListener(listener: Any)

    fun addListener(listener: Any) = attachListener(listener)

    fun removeListener(listener: Any) = detachListener(listener)

    /** Shows [item] (going back to it when it is already in the navigation). */
    fun navigateTo(item: CatalogNavigator.NavigationItem)
}
