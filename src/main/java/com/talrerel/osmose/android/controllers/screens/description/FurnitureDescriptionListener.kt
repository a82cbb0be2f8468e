package com.talrerel.osmose.android.controllers.screens.description

/** A datasheet screen, told when the datasheet it shows was loaded (or loaded again). */
interface FurnitureDescriptionListener {
    fun refreshDescription()
}
