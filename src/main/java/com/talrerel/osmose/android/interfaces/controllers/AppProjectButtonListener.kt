package com.talrerel.osmose.android.interfaces.controllers

/** The projects screen's search and sort buttons, told of a click the screen handles in place. */
interface AppProjectButtonListener {
    fun onSearchClicked()

    fun onSortClicked()
}
