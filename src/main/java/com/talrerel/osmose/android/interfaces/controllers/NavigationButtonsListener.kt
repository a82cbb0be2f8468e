package com.talrerel.osmose.android.interfaces.controllers

/**
 * A navigation screen with its own buttons (the catalogue's bottom bar, a chooser's), asked by its
 * controller whether the items it shows must be loaded again, and told to reload them.
 */
interface NavigationButtonsListener<ITEM> {
    /** True when the displayed items must be loaded again (e.g. a screen restored in a new mode). */
    fun shouldReloadState(): Boolean = false

    /** Loads the displayed content again (the fields of a search, the listed items). */
    fun reloadContent() {}
}
