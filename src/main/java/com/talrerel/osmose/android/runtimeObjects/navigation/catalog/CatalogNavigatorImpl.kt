package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.os.Bundle
import android.support.v4.app.Fragment
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.ScreenSubtype

/**
 * The catalog's navigation: each [CatalogItem] is shown by the screen of its type (catalogs,
 * categories, furnitures, datasheet, parametric sizing), tagged by its place and controller key.
 *
 * The screens are named here and built by name through their static newInstance(item, key), as
 * [com.talrerel.osmose.android.controllers.common.ControllerInstances] does for controllers, so
 * that the navigator is built before the screens it leads to.
 */
class CatalogNavigatorImpl(
    savedInstanceState: Bundle?,
    fragmentContainerId: Int,
    contentSupplier: ContentSupplier,
    fragmentManagerProvider: FragmentManagerProvider,
    controllerInstanceKey: ControllerInstanceKey
) : CatalogNavigator(savedInstanceState, fragmentContainerId, contentSupplier, fragmentManagerProvider, controllerInstanceKey) {

    override fun createTag(navigationItem: NavigationItem): String {
        val item = navigationItem as CatalogItem
        return "CatalogFragmentTag_" + item.type.name + "_" + controllerKey.name + "_" +
            (item.catalog?.id() ?: "nocatalog") + "_" +
            (if (item.category.isPresent) item.category.get().id() else "nocategory") + "_" +
            (if (item.collection.isPresent) item.collection.get().hashCode() else "nocollection") + "_" +
            (if (item.info.isPresent) item.info.get().id else "nofurniture")
    }

    override fun createFragment(navigationItem: NavigationItem): Fragment {
        val item = navigationItem as CatalogItem
        val screen = screenOf(item)
        val type = Class.forName(SCREENS + screen)
        return if (screen == CATALOGS_SCREEN) {
            type.getMethod("newInstance", ControllerInstanceKey::class.java).invoke(null, controllerKey) as Fragment
        } else {
            type.getMethod("newInstance", CatalogItem::class.java, ControllerInstanceKey::class.java)
                .invoke(null, item, controllerKey) as Fragment
        }
    }

    /** The screen shown, null before any. */
    fun currentItem(): CatalogItem? = current() as CatalogItem?

    override fun last(): CatalogItem? = current() as CatalogItem?

    override fun previous(): CatalogItem? = super.previous() as CatalogItem?

    /** The screen the back button leads to, null at the root. */
    fun parentItem(): CatalogItem? = previous()

    /** The items from the root to the current one. */
    @Suppress("UNCHECKED_CAST")
    val navigationHierarchy: ArrayList<CatalogItem>
        get() = ArrayList(items as List<CatalogItem>)

    companion object {
        private const val SCREENS = "com.talrerel.osmose.android.activities."
        private const val CATALOGS_SCREEN = "fragments.CatalogFragment"

        /** The class (under android.activities) of the screen showing [item]. */
        @JvmStatic
        fun screenOf(item: CatalogItem): String = when (item.type) {
            CatalogItemType.CATALOGS, CatalogItemType.CATALOGS_FOR_SEARCH -> CATALOGS_SCREEN
            CatalogItemType.SPRINGBOARD -> "catalog.CategoryListFragment"
            CatalogItemType.DIRECT_CHILDREN ->
                when (item.subtype) {
                    ScreenSubtype.CATALOGS -> CATALOGS_SCREEN
                    ScreenSubtype.FURNITURES -> "catalog.CatalogCategoryChildFragment"
                    else -> "catalog.CategoryListFragment"
                }
            CatalogItemType.ALL_CHILDREN, CatalogItemType.SEARCH_RESULTS, CatalogItemType.BOOKMARKS,
            CatalogItemType.COLLECTION, CatalogItemType.COLLECTION_FOR_REPLACEMENT -> "catalog.CatalogCategoryChildFragment"
            CatalogItemType.DATASHEET -> "description.FurnitureDescriptionFragment"
            CatalogItemType.PARAMETRIC_DIMENSIONS, CatalogItemType.PARAMETRIC_DIMENSIONS_OPTISSIME -> "catalog.ParametricDimensionsFragment"
            CatalogItemType.PARAMETRIC_ITEM_COUNT -> "catalog.ParametricItemCountFragment"
            CatalogItemType.PARAMETRIC_ITEM_COUNT_OPTISSIME -> "catalog.ParametricItemCountOptissimeFragment"
        }
    }
}
