/*
 * Declares the core's bookmark actions, which add or remove furniture by id as Completables, and
 * the handler for a furniture search the user starts.
 */
package com.talrerel.osmose.core.controller.controllers.products

import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.Completable

/** The core's product actions: bookmarks and product search. */
interface ProductController {
    fun addToBookmarks(furnitureIds: List<Long>): Completable

    fun removeFromBookmarks(furnitureIds: List<Long>): Completable

    fun onFurnitureSearchClicked(searchValues: FurnitureSearch)
}
