package com.talrerel.osmose.android.interfaces.controllers

/** The navigation screen of a chooser, told by its [ChooserController] what to show again. */
interface ChooserNavigationListener {
    fun guidanceChanged()

    fun currentSelectionTitleChanged()

    fun productRangeStateChanged()

    /** The sections changed: the buttons and the default navigation item are set again. */
    fun updateButtons()

    fun reloadOldState()

    fun reloadSearch(): Boolean

    fun setSearchCountLabel(searchCountLabel: String)
}
