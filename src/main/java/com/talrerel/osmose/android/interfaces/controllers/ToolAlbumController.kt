package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * The photo album of the configured furniture (ALBUM), with its full-screen view; it hears the
 * clicks on the album's photos.
 */
interface ToolAlbumController : BaseController, SimplePhotoAdapterRecycler.Provider {

    /** Makes the controller ready without attaching a listener. */
    fun init()

    /** Makes the controller ready and adds [listener] when not null. */
    fun attach(listener: ToolAlbumListener?)

    /** Same as [attach] with a listener. */
    fun addListener(listener: ToolAlbumListener) = attach(listener)

    fun removeListener(listener: ToolAlbumListener)

    /** Opens [photo], the [i]-th of the album, full screen. */
    override fun onPhotoClicked(photo: String?, i: Int)

    /** Closes the full-screen view; true when it was open. */
    fun closeFullscreenView(): Boolean

    fun photosToDisplay(): List<Photo>

    /** The photos of the album, as [photosToDisplay] gives them. */
    val photos: List<Photo>
        get() = photosToDisplay()
}
