/*
 * Handles product bookmarking and search analytics. Each bookmark call builds a lazy Completable:
 * the database action runs on the IO scheduler, then the affected furnitures are fetched and one
 * analytics event is tracked per furniture. Completion is delivered on the main scheduler, and
 * after that the drawing editor is told about the change if the configurator is open. Nothing runs
 * until the caller subscribes. Search-click tracking is synchronous.
 */
package com.talrerel.osmose.core.controller.products

import com.talrerel.osmose.core.app.wiring.Analytics
import com.talrerel.osmose.core.app.wiring.AnalyticsApp
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.controllers.products.ProductController
import com.talrerel.osmose.core.database.DatabaseAccess
import com.talrerel.osmose.core.database.providers.CollectionProvider
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Concrete implementation of [ProductController].
 */
class ProductControllerImpl : BaseControllerImpl(), ProductController {

    override fun addToBookmarks(furnitureIds: List<Long>): Completable {
        val collectionProvider = DatabaseAccess.collectionProvider()
        // The action is only wrapped here; it runs when the returned Completable is subscribed.
        val bookmarkAction = CollectionProvider.AddBookmarkAction(collectionProvider, furnitureIds)

        // Because of andThen, the editor is notified only after the database write and the
        // analytics both complete; an error in either skips the notification.
        return sendAnalyticsFor(furnitureIds, Completable.fromAction(bookmarkAction), AnalyticsApp.EventActions.BOOKMARK_ADDED)
                .andThen(bookmarkChangeNotifier(furnitureIds))
    }

    override fun removeFromBookmarks(furnitureIds: List<Long>): Completable {
        val collectionProvider = DatabaseAccess.collectionProvider()
        val bookmarkAction = CollectionProvider.RemoveBookmarkAction(collectionProvider, furnitureIds)

        return sendAnalyticsFor(furnitureIds, Completable.fromAction(bookmarkAction), AnalyticsApp.EventActions.BOOKMARK_REMOVED)
                .andThen(bookmarkChangeNotifier(furnitureIds))
    }

    /**
     * Notifies the configurator's drawing editor of bookmark changes if this
     * [ProductController.addToBookmarks] or [ProductController.removeFromBookmarks]
     * call happens while the configurator is open.
     *
     * @param furnitures IDs of the changed furnitures.
     */
    private fun bookmarkChangeNotifier(furnitures: List<Long>): Completable {
        // The open-configurator check is made at run time, not when the Completable is built.
        return Completable.fromAction {
            if (Controller.get().isConfiguratorOpen) {
                Controller.configurator().drawingEditor().onBookmarksChanged(furnitures)
            }
        }
    }

    /**
     * Sends analytics reports for a list of furnitures.
     *
     * @param   furnitureIds
     * *               IDs of furnitures to get full data for.
     * @param   dbOperation
     * *               Database operation run before the reports.
     * @param   eventAction
     * *               Event that occured for the analytics.
     */
    private fun sendAnalyticsFor(
            furnitureIds: List<Long>,
            dbOperation: Completable,
            eventAction: AnalyticsApp.EventActions
    ): Completable {
        // The database operation completes before furnituresByIds is subscribed. map is used only
        // for its side effect of tracking each furniture, and ignoreElements keeps just completion
        // or error. observeOn then moves the terminal event to the main scheduler, so the notifier
        // chained after it runs there.
        return dbOperation.subscribeOn(Schedulers.io())
                .andThen(DataLayer.furnitureRepository().furnituresByIds(furnitureIds)
                        .map { furniture: Furniture -> Analytics.trackFurnitureEvent(eventAction, furniture) }
                        .ignoreElements())
                .subscribeOn(Schedulers.io())
                .observeOn(Controller.get().mainScheduler())
    }

    override fun onFurnitureSearchClicked(searchValues: FurnitureSearch) {
        // Takes the first activated predefined field that is SIMPLE_SEARCH and has non-blank text.
        // Example: given fields with "  " and then "sofa", "sofa" is tracked. If no field matches,
        // nothing is tracked.
        val searchValueWanted: String? =
            searchValues
                .activatedPredefinedFields()
                .firstOrNull {
                    it.predefined.get() === SearchField.SIMPLE_SEARCH
                            && it.textMainValue.isPresent
                            && !it.textMainValue.get().isBlank()
                }
                ?.textMainValue
                ?.get()
        searchValueWanted?.let {
            Analytics.trackEvent(AnalyticsApp.EventType.PRODUCT_SEARCH, it)
        }
    }
}
