/*
 * Shows the datasheet of one furniture at a time. load resets the model when the furniture id
 * changes, then asks ControllerUtils for its configuration; onLoaded fills the model and its row
 * layout before notifying views. Views are attached as plain objects, and each<T> calls only those
 * implementing the matching listener type, so one view may receive several kinds of calls. refresh
 * reloads the last furniture id, and onStop cancels the pending load.
 */
package com.talrerel.osmose.android.activities.cart

import com.google.common.base.Optional
import com.talrerel.osmose.android.controllers.screens.description.FurnitureAlbumListener
import com.talrerel.osmose.android.controllers.screens.description.FurnitureDescriptionListener
import com.talrerel.osmose.android.controllers.screens.description.FurnitureReviewsListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionView
import com.talrerel.osmose.android.presenter.catalog.description.ReviewsView
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.utils.ControllerUtils
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.datalayer.cached.CommentData
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

/**
 * [FurnitureDescriptionController] implementation, one for each DATASHEET_* key: the datasheet of
 * one furniture at a time, its rows laid out from what the furniture has.
 */
class DatasheetControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), FurnitureDescriptionController {

    /**
     * Shared with the views, which read it after each notification; it is kept for the
     * controller's lifetime and cleared field by field rather than replaced.
     */
    private val model = FurnitureDescriptionController.Model()
    private val subscriptions = SubscriptionHelper()
    /**
     * Any object may attach; callbacks reach a view only through each<T> type checks.
     */
    private val views = LinkedHashSet<Any>()
    /**
     * Null until the first load, so refresh does nothing before then.
     */
    private var furnitureId: Long? = null

    override fun getModel(): FurnitureDescriptionController.Model = model

    /** Not while the datasheet is the one of a replacement in the configurator (the furniture is to replace, not to add). */
    override fun canVisualize(): Boolean = instanceKey != ControllerInstanceKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION

    override fun load(furnitureId: Long) {
        // The model is cleared only for a different furniture; reloading the same id keeps the old
        // content shown until the new load arrives.
        if (this.furnitureId != furnitureId) {
            this.furnitureId = furnitureId
            model.furnitureData = null
            model.comments = emptyList()
            model.items = emptyList()
            model.hasTopPhoto = false
        }
        ready = true
        each<ReviewsView> { it.showLoading() }
        ControllerUtils.configurationFrom(
            furnitureId,
            Optional.absent(),
            subscriptions,
            Consumer { configuration -> onLoaded(configuration) },
            Consumer { error ->
                each<ReviewsView> { it.hideLoading() }
                // The error is shown only while the controller is still ready, meaning it has not
                // been unbound meanwhile.
                if (isReady()) baseActivity.displayMessage(ErrorConverter.of(error).error)
            }
        )
    }

    override fun refresh() {
        furnitureId?.let { load(it) }
    }

    private fun onLoaded(configuration: Configuration) {
        val furniture = configuration.furniture()
        // All model fields are filled before any view is notified, so every listener reads a
        // complete datasheet.
        model.comments = CommentData.forFurniture(furniture.id())
        model.items = rowsOf(configuration)
        model.hasTopPhoto = furniture.mainPhoto().isPresent
        model.furnitureData = configuration
        each<FurnitureDescriptionListener> { it.refreshDescription() }
        each<FurnitureDescriptionView> { it.refreshAlbumPhotos() }
        each<ReviewsView> {
            it.hideLoading()
            it.loadComments()
        }
    }

    /**
     * The rows of a datasheet: its name, price and buttons, its description (with its collection's)
     * when it has one, its sizes and fields, its album when it has photos, then its reviews.
     */
    private fun rowsOf(configuration: Configuration): List<FurnitureDescriptionController.Row> {
        val furniture = configuration.furniture()
        val rows = ArrayList<FurnitureDescriptionController.Row>()
        // For example, a furniture with a description and no album photos gives DETAILS,
        // FULL_DESC, DETAILS_MORE, DIVIDER, COMMENTS.
        rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.DETAILS))
        if (furniture.description().isPresent || furniture.hasCollection()) {
            rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.FULL_DESC))
        }
        rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.DETAILS_MORE))
        if (furniture.albumPhotos().isNotEmpty()) {
            rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.DIVIDER))
            rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.ALBUM))
        }
        rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.DIVIDER))
        rows.add(FurnitureDescriptionController.Row(FurnitureDescTabs.COMMENTS))
        return rows
    }

    override fun attachView(view: Any) {
        views.add(view)
    }

    override fun detachView(view: Any) {
        views.remove(view)
    }

    override fun selectTab(position: Int) {
        each<FurnitureAlbumListener> { it.showAlbum(position) }
    }

    override fun onAlbumClicked() {
        each<FurnitureAlbumListener> { it.hideAlbum() }
    }

    override fun openReviews() {
        each<FurnitureReviewsListener> { it.showReviews() }
    }

    override fun closeReviews() {
        each<FurnitureReviewsListener> { it.hideReviews() }
    }

    override fun onStop() {
        subscriptions.cancelAll()
        super.onStop()
    }

    override fun unbind() {
        views.clear()
        super.unbind()
    }

    /**
     * The reified type allows a runtime is T check. Iterating a copy lets a view detach itself
     * during the callback.
     */
    private inline fun <reified T> each(action: (T) -> Unit) {
        for (view in ArrayList(views)) {
            if (view is T) action(view)
        }
    }
}
