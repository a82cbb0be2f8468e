package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.android.drawer.model.NavigationItem

/** Told of each click on an entry of the navigation drawer. */
interface DrawerListener {
    fun onNavigationItemSelected(item: NavigationItem?)
}
