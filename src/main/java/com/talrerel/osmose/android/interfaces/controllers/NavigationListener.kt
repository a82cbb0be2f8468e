package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.util.ViewUtils

/** A screen following a navigation: told when the shown item changes and when its items are ready. */
interface NavigationListener<ITEM> {
    fun onNavigationChanged(newItem: ITEM, direction: ViewUtils.Direction?)

    fun onItemsReady(currentItem: ITEM)
}
