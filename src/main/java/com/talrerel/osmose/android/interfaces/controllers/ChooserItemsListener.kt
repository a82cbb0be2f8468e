package com.talrerel.osmose.android.interfaces.controllers

/** An item screen of a chooser, told by its [ChooserController] when its items are ready. */
interface ChooserItemsListener {
    fun onItemsReady()

    fun startLoading()
}
