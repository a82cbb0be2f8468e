package com.talrerel.osmose.android.controllers.screens.description

/** A datasheet screen showing the photos of its furniture full screen over itself. */
interface FurnitureAlbumListener {
    /** Shows the album from the photo at [position]. */
    fun showAlbum(position: Int)

    fun hideAlbum()
}
