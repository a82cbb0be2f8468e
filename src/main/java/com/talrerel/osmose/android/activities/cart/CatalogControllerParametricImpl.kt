/*
 * Drives the last two steps of the parametric catalog flow for an owning CatalogControllerImpl.
 * Validating the dimensions navigates to the matching item-count step, and validating the item
 * count performs the item's end action. Both callbacks do nothing unless the owner reports ready
 * and closeActionMode() returns false. Both need catalogController to be assigned first.
 */
package com.talrerel.osmose.android.activities.cart

import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogControllerParametricImpl : CatalogControllerParametric {
    override val data = CatalogControllerParametric.ParametricData()
    /**
     * Must be set before either callback runs. Every use is a non-null assertion, so a null here
     * throws NullPointerException.
     */
    internal var catalogController: CatalogControllerImpl? = null

    override fun onDimensionsValidated(origin: CatalogItem) {
        if (!catalogController!!.isReady()) {
            return
        }
        // When closeActionMode() returns true, the validation is dropped and no navigation
        // happens.
        if (catalogController!!.baseActivity.closeActionMode()) {
            return
        }
        val type: CatalogItem.CatalogItemType
        // Maps each dimensions type to its item-count counterpart, e.g.
        // PARAMETRIC_DIMENSIONS_OPTISSIME becomes PARAMETRIC_ITEM_COUNT_OPTISSIME. Any other type
        // is rejected with IllegalArgumentException.
        when (origin.itemType()) {
            CatalogItem.CatalogItemType.PARAMETRIC_DIMENSIONS -> {
                type = CatalogItem.CatalogItemType.PARAMETRIC_ITEM_COUNT
            }
            CatalogItem.CatalogItemType.PARAMETRIC_DIMENSIONS_OPTISSIME -> {
                type = CatalogItem.CatalogItemType.PARAMETRIC_ITEM_COUNT_OPTISSIME
            }
            else -> throw IllegalArgumentException("Unsupported parametric item : " + origin.itemType())
        }
        (catalogController!!.catalogData.navigator as CatalogNavigator).navigate(CatalogItem(origin, type))
    }

    override fun onItemCountValidated(origin: CatalogItem) {
        if (!catalogController!!.isReady()) {
            return
        }
        if (catalogController!!.baseActivity.closeActionMode()) {
            return
        }
        // get() expects an end action to be present. The add-to-cart and visualize branches also
        // expect a configuration, and pass its furniture to the owner along with true.
        when(origin.parametricEndAction().get()) {
            CatalogItem.ParametricEndAction.ADD_TO_CART -> {
                val conf = origin.configuration().get()
                catalogController!!.onFurnitureAddToCartClicked(conf.furniture(), true)
                return
            }
            CatalogItem.ParametricEndAction.VISUALIZE -> {
                val conf = origin.configuration().get()
                catalogController!!.onFurnitureVisualizeClicked(conf.furniture(), true)
                return
            }
            CatalogItem.ParametricEndAction.DISPLAY_CATEGORY -> {
                // Displaying the category navigates again from the same origin, now typed
                // DIRECT_CHILDREN.
                catalogController!!.catalogData.navigator.navigate(CatalogItem(origin, CatalogItem.CatalogItemType.DIRECT_CHILDREN) as CatalogNavigator.NavigationItem)
                return
            }
            else -> throw IllegalArgumentException("Unsuported parametric end action : " + origin.parametricEndAction().get())
        }
    }

    companion object
}
