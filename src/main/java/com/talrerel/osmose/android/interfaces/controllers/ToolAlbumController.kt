package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.server.Photo

/** The photo album of the configured furniture (ALBUM), with its full-screen view. */
interface ToolAlbumController : BaseController {

    /** Makes the controller ready without attaching a listener. */
    fun init()

    /** Makes the controller ready and adds [listener] when not null. */
    fun attach(listener: ToolAlbumListener?)

    fun removeListener(listener: ToolAlbumListener)

    /** Opens [photo], the [i]-th of the album, full screen. */
    fun onPhotoClicked(photo: String?, i: Int)

    /** Closes the full-screen view; true when it was open. */
    fun closeFullscreenView(): Boolean

    fun photosToDisplay(): List<Photo>
}
