package com.talrerel.osmose.android.interfaces.controllers.catalog

import android.content.Context
import android.support.v4.app.FragmentManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogNavigatorImpl
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.ServerCapture

/**
 * Controller of a catalogue (in its activity, the drawer, the home buttons or the configurator):
 * its navigation from catalogs down to categories, furnitures and datasheets, its search, its
 * parametric sizing and the actions taken on a furniture.
 */
interface CatalogController :
    BaseNavigationController<CatalogItem, CatalogController.CatalogButtons, FurnitureSearch> {

    /** Where the catalogue is shown, which decides its buttons. */
    enum class ScreenMode(@JvmField val displayBackButton: Boolean) {
        FULLSCREEN(true),
        DRAWER(true),
        HOME(false),
        VISUALIZATION(true);

        /** The search button is offered everywhere but on the home buttons. */
        fun displaySearchButton(context: Context, item: CatalogItem): Boolean = this != HOME

        /** "All products" is offered everywhere but on the home buttons. */
        fun displaySeeAllButton(context: Context): Boolean = this != HOME
    }

    /** The buttons of the catalogue's bottom bar. */
    enum class CatalogButtons {
        BACK,
        SEARCH,
        SEE_ALL
    }

    /** What a catalogue controller keeps across its screens. */
    class CatalogData : BaseNavigationController.BaseData<CatalogItem, CatalogButtons, FurnitureSearch>() {
        lateinit var navigation: CatalogNavigatorImpl

        override val navigator: CatalogNavigatorImpl
            get() = navigation

        /** In the configurator, the catalogue takes the whole screen. */
        @JvmField
        var isForceFullscreen = false

        /** The catalogue of the screen shown. */
        val catalog: Catalog
            get() = navigation.currentItem()!!.catalog!!

        /** The catalogue spans the screen's width (configurator bottom UI or full screen). */
        @JvmField
        var fullWidth = false

        /** The catalogue is the whole screen (its activity, the drawer, or forced). */
        @JvmField
        var fullscreen = true

        init {
            search = FurnitureSearch()
        }

        fun setup(mode: ScreenMode, useConfiguratorBottomUI: Boolean, fullscreenCatalogInConfigurator: Boolean) {
            val inConfigurator = mode == ScreenMode.VISUALIZATION
            isForceFullscreen = inConfigurator && fullscreenCatalogInConfigurator
            fullWidth = inConfigurator && (useConfiguratorBottomUI || fullscreenCatalogInConfigurator)
            fullscreen = mode == ScreenMode.FULLSCREEN || mode == ScreenMode.DRAWER || isForceFullscreen
        }
    }

    fun displayMode(): ScreenMode

    fun screenMode(): ScreenMode = displayMode()

    fun getScreenMode(): ScreenMode = displayMode()

    fun getDisplayMode(): ScreenMode = displayMode()

    fun data(): CatalogData

    fun state(): CatalogData = data()

    fun currentState(): CatalogData = data()

    fun getState(): CatalogData = data()

    val catalogData: CatalogData
        get() = data()

    /** Sets the catalogue up in the given fragment manager, as one catalog or as tabs. */
    fun initController(isMultiCatalogMode: Boolean, openingMode: BaseFragment.FragmentMode, fragmentManager: FragmentManager)

    fun setUp(isMultiCatalogMode: Boolean, openingMode: BaseFragment.FragmentMode, fragmentManager: FragmentManager) =
        initController(isMultiCatalogMode, openingMode, fragmentManager)

    /** The datasheet controller of the same host. */
    fun datasheetController(): DatasheetController

    /** The datasheet controller of the same host, with its datasheet's model and views. */
    fun descriptionController(): FurnitureDescriptionController = datasheetController() as FurnitureDescriptionController

    fun getDescriptionController(): FurnitureDescriptionController = descriptionController()

    /** Same as [detachListener] (the datasheet's views detach from the catalogue too). */
    fun detachView(view: Any) = detachListener(view)

    fun parametric(): CatalogControllerParametric

    fun parametricController(): CatalogControllerParametric = parametric()

    /** The parametric controller of this catalogue (its dimensions and item count screens). */
    fun getCatalogController(): CatalogControllerParametric = parametric()

    /** The sizes being chosen on the parametric screens. */
    fun getParametricState(): CatalogControllerParametric.ParametricData = parametric().data

    /** The sizes chosen on the parametric screens, absent until some are. */
    fun parametricInformation(): Optional<ParametricInformation>

    /** Shows [item], the screen the catalogue was opened on (its fragment's item). */
    fun displayInitialItem(item: CatalogItem) = data().navigation.jumpTo(item, ViewUtils.AnimationMode.INSTANT)

    /** The activity's home button follows this catalogue when it is the activity's content. */
    fun managesHomeButton(): Boolean = displayMode() == ScreenMode.FULLSCREEN

    /** True when the catalogue shows the "back to 3D" button (in the configurator). */
    fun visualization(): Boolean = displayMode() == ScreenMode.VISUALIZATION && displayBackTo3dButton()

    /** [button] is in use (the search panel is open): it is highlighted. */
    fun activate(button: CatalogButtons) = data().buttons.setForced(button, true)

    fun deactivate(button: CatalogButtons) = data().buttons.setForced(button, false)

    /** True while the catalogs are listed to pick the one to search in. */
    fun isForSearch(): Boolean

    /** The catalogs listed are only those that can be searched (they are listed to pick where to search). */
    fun isCatalogFiltered(): Boolean = isForSearch()

    fun displayBackTo3dButton(): Boolean

    /** Tells the title listeners; false when this catalogue shows no title. */
    fun notifyTitleChanged(): Boolean

    fun onCatalogClicked(catalog: Catalog)

    fun openCatalog(catalog: Catalog) = onCatalogClicked(catalog)

    /** A category (absent: the catalog's root) was picked on the [origin] screen. */
    fun onCategoryClicked(origin: CatalogItem, category: Optional<Category>)

    fun selectCategory(origin: CatalogItem, category: Optional<Category>) = onCategoryClicked(origin, category)

    fun onSeeAllClicked(origin: CatalogItem)

    fun seeAll(origin: CatalogItem) = onSeeAllClicked(origin)

    fun onSearchClicked(origin: CatalogItem)

    fun search(origin: CatalogItem) = onSearchClicked(origin)

    fun onFurnitureClicked(item: Furniture)

    fun onFurnitureAddToCartClicked(furniture: Furniture, isParametricOutput: Boolean)

    fun onFurnitureAddToCartClicked(furniture: Furniture) = onFurnitureAddToCartClicked(furniture, false)

    fun onFurnitureBookmarkClicked(furniture: Furniture)

    /** A long press on a furniture of a list: its datasheet opens, as for a click. */
    fun onFurnitureLongClicked(furniture: Furniture, isParametricOutput: Boolean) = onFurnitureClicked(furniture)

    fun onFurnitureVisualizeClicked(furniture: Furniture, isParametricOutput: Boolean)

    fun onFurnitureWebClicked(furniture: Furniture)

    /** Opens [furniture] in 3D (from the parametric screens when [isParametricOutput]). */
    fun openFurniture(furniture: Furniture, isParametricOutput: Boolean) = onFurnitureVisualizeClicked(furniture, isParametricOutput)

    // The datasheet's buttons (and their click actions) under their own names.
    fun visualize(furniture: Furniture) = onFurnitureVisualizeClicked(furniture, false)

    fun onFurnitureOpened(furniture: Furniture, isParametricOutput: Boolean) = onFurnitureVisualizeClicked(furniture, isParametricOutput)

    fun addToCart(furniture: Furniture) = onFurnitureAddToCartClicked(furniture, false)

    fun onFurnitureSelected(furniture: Furniture, isParametricOutput: Boolean) = onFurnitureAddToCartClicked(furniture, isParametricOutput)

    fun openWebPage(furniture: Furniture) = onFurnitureWebClicked(furniture)

    fun onFurnitureRequested(furniture: Furniture) = onFurnitureWebClicked(furniture)

    fun toggleBookmark(furniture: Furniture) = onFurnitureBookmarkClicked(furniture)

    fun onPredefinedProjectVisualizeClicked(predefinedProject: PredefinedProject)

    fun onServerCaptureVisualizeClicked(serverCapture: ServerCapture)
}
