package com.talrerel.osmose.android.interfaces.selection

import com.talrerel.osmose.android.home.items.ListItem

/** Told of a row tapped in a list of ListItem (the about screen). */
interface SelectionListener {
    fun onAboutItemSelected(item: ListItem)
}
