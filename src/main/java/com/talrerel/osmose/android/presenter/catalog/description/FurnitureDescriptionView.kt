package com.talrerel.osmose.android.presenter.catalog.description

/** A view of a datasheet's album: told when its furniture (and so its photos) was loaded. */
interface FurnitureDescriptionView {
    fun refreshAlbumPhotos()
}
