package com.talrerel.osmose.android.presenter.catalog.description

import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Comment

/**
 * The datasheet of a furniture: loads its configuration (price, photos, fields) and its reviews,
 * lays out its rows, and opens or closes its reviews and its full-screen album on its screen.
 */
interface FurnitureDescriptionController : DatasheetController {

    /** One row of a datasheet. */
    class Row(@JvmField val type: FurnitureDescTabs)

    /** What a datasheet shows once loaded. */
    class Model {
        /** The configuration of the furniture shown, null until loaded. */
        @JvmField
        var furnitureData: Configuration? = null

        /** Its reviews. */
        @JvmField
        var comments: List<Comment> = emptyList()

        /** Its rows, in order. */
        @JvmField
        var items: List<Row> = emptyList()

        /** Its main photo is shown over the rows. */
        @JvmField
        var hasTopPhoto = false

        val isLoaded: Boolean
            get() = furnitureData != null

        fun isFurnitureLoaded(): Boolean = isLoaded

        /** The configuration shown; requires [isLoaded]. */
        val data: Configuration
            get() = furnitureData!!
    }

    fun getModel(): Model

    /** Same as [onStart2]: the datasheet screen starts its controller as it attaches. */
    fun start() = onStart2()

    /** The datasheet offers to see its furniture in 3D. */
    fun canVisualize(): Boolean

    fun state(): Model = getModel()

    /** Shows the datasheet of the furniture [furnitureId]: it is loaded, then the views told. */
    fun load(furnitureId: Long)

    /** Loads the shown datasheet again. */
    fun refresh()

    /** [view] (a datasheet screen, its reviews or its album) is told of the datasheet's changes. */
    fun attachView(view: Any)

    fun detachView(view: Any)

    fun attach(view: Any) = attachView(view)

    fun removeListener(view: Any) = detachView(view)

    /** The photo at [position] of the album was picked: the album opens full screen there. */
    fun selectTab(position: Int)

    /** The full-screen album was tapped: it closes. */
    fun onAlbumClicked()

    fun closeAlbum() = onAlbumClicked()

    fun openReviews()

    fun closeReviews()
}
