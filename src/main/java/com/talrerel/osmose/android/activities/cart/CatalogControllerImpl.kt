/*
 * Drives a catalog browsing screen. It maps the controller's instance key to a screen mode, sets
 * back, search and see-all button states for the item shown, and turns clicks on catalogs,
 * categories, furniture, projects and captures into in-place navigation, a new CatalogActivity, or
 * configurator calls. Navigation state lives in data().navigation, built by createNavigation. A
 * parametric sub-controller keeps dimension data, which is exported as parametricInformation and
 * saved or restored through a back-reference set in bind and cleared in unbind. Furniture cart and
 * visualize actions share takeActionOnConfiguration, which loads a configuration and then either
 * pushes a parametric screen or runs the action.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogButtonListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTitleListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogNavigatorImpl
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.android.util.CartHelper
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.android.util.ShareHelper
import com.talrerel.osmose.core.controller.states.ProjectState as ConfiguratorLoader
import com.talrerel.osmose.core.app.wiring.ControllerApp as ContentRefresher
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener.displayConfiguration
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener.displayPredefinedProject
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener.displayProject
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener.replaceConfiguration
import com.talrerel.osmose.core.controller.utils.ControllerUtils.configurationFrom as subscribeConfiguration
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.datalayer.DataLayer.CaptureServiceFactory
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.utils.functions.Action0
import com.talrerel.osmose.core.utils.functions.Callback
import io.reactivex.functions.Consumer

/** {@link CatalogController} implementation. */
class CatalogControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseNavigationControllerImpl<CatalogItem, CatalogController.CatalogButtons, FurnitureSearch>(instanceKey), CatalogController {
    /**
     * Set only by initController(Boolean, ...); when true, displayBackTo3dButton returns false
     * even at the navigation root.
     */
    private var isMultiCatalogMode = false
    /**
     * Holds button and title listeners apart from the base class's own listener handling; filled
     * by attachListener according to each listener's runtime type.
     */
    private val listeners = CatalogListeners()
    /**
     * Owned by this controller; its catalogController back-reference is set in bind and cleared in
     * unbind, and save and restore dereference it.
     */
    private val parametric = CatalogControllerParametricImpl()

    /**
     * Keys not listed, including CATALOG_IN_ACTIVITY, give FULLSCREEN. Click handlers and
     * notifyTitleChanged branch on this result, so a new key placed here changes both where clicks
     * open and whether the title is notified.
     */
    override fun displayMode(): CatalogController.ScreenMode {
        when (instanceKey) {
            ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION,
            ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION,
            ControllerInstanceKey.CATALOG_IN_VISUALIZATION,
            ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION,
            ControllerInstanceKey.COLLECTION_IN_VISUALIZATION ->
                return CatalogController.ScreenMode.VISUALIZATION
            ControllerInstanceKey.CATALOG_IN_HOME_PRIMARY, ControllerInstanceKey.CATALOG_IN_HOME_SECONDARY ->
                return CatalogController.ScreenMode.HOME
            ControllerInstanceKey.CATALOG_IN_DRAWER, ControllerInstanceKey.CATALOG_SEARCH_IN_DRAWER ->
                return CatalogController.ScreenMode.DRAWER
            ControllerInstanceKey.CATALOG_IN_ACTIVITY -> return CatalogController.ScreenMode.FULLSCREEN
            else -> return CatalogController.ScreenMode.FULLSCREEN
        }
    }

    /**
     * The cast holds because createDataInternal returns a CatalogData.
     */
    override fun data(): CatalogController.CatalogData {
        return super.dataInternal as CatalogController.CatalogData
    }

    /**
     * Does nothing until isReady. Example: a SPRINGBOARD item with subtype MAIN_CATEGORIES counts
     * as categories, so search depends only on search availability and see-all depends on the
     * screen mode.
     */
    override fun updateMainButtonsInternal(item: CatalogItem) {
        if (isReady) {
            val itemType = item.displayMode()
            val isBookmarks = itemType == CatalogItem.CatalogItemType.BOOKMARKS
            // Both conditions must hold: a DIRECT_CHILDREN item with FURNITURES subtype is not
            // categories, but it still qualifies for search through the FURNITURES check below.
            val isCategories = (itemType == CatalogItem.CatalogItemType.DIRECT_CHILDREN || itemType == CatalogItem.CatalogItemType.SPRINGBOARD) && (item.subtype() == CatalogItem.ScreenSubtype.CATEGORIES || item.subtype() == CatalogItem.ScreenSubtype.MAIN_CATEGORIES)
            // Search needs the data layer to offer it for the item's catalog (absent when the
            // catalog is null) and the screen mode to show the button.
            val isSearchAllowed = CaptureServiceFactory.dataLayer()
                .isSearchAvailable(Optional.fromNullable(item.catalog())) && displayMode().displaySearchButton(
                baseActivity,
                item
            )
            val navigation = data().navigation
            val previous = navigation.previous()
            // At the root with no previous entry, back is disabled even when the mode displays it;
            // either leaving the root or having a previous entry enables it.
            data().buttons
                .setEnabled(
                    CatalogController.CatalogButtons.BACK,
                    displayMode().displayBackButton && (!data().isRoot || previous != null)
                )
            data().buttons
                .setEnabled(
                    CatalogController.CatalogButtons.SEARCH,
                    isSearchAllowed && !isBookmarks && (item.subtype() == CatalogItem.ScreenSubtype.FURNITURES || isCategories)
                )
            // Forcing is set apart from enabling: a search-results item forces the button while
            // the enabled check above still decides availability.
            data().buttons
                .setForced(
                    CatalogController.CatalogButtons.SEARCH,
                    itemType == CatalogItem.CatalogItemType.SEARCH_RESULTS
                )
            // See-all appears only on category screens, and only when the mode allows it for this
            // activity.
            data().buttons
                .setEnabled(
                    CatalogController.CatalogButtons.SEE_ALL,
                    displayMode().displaySeeAllButton(baseActivity) && isCategories
                )
        }
    }

    /**
     * The navigator receives the saved state (null on a fresh start), the data's shared cache,
     * this controller in two roles, and the instance key.
     */
    override fun createNavigation(navigationState: Bundle?) {
        data().navigation = CatalogNavigatorImpl(
            navigationState,
            data().cache,
            this,
            this,
            instanceKey
        )
    }

    override fun createDataInternal(): CatalogController.CatalogData {
        return CatalogController.CatalogData()
    }

    /**
     * A listener implementing both interfaces joins both sets; every listener is also passed on to
     * the base class.
     */
    override fun attachListener(listener: Any) {
        if (listener is CatalogButtonListener) {
            listeners.buttons.add(listener)
        }
        if (listener is CatalogTitleListener) {
            listeners.title.add(listener)
        }
        super.attachListener(listener)
    }

    /**
     * Removes from both sets without a type check; removing a listener that is not in a HashSet
     * leaves it unchanged.
     */
    override fun detachListener(listener: Any) {
        listeners.buttons.remove(listener)
        listeners.title.remove(listener)
        super.detachListener(listener)
    }

    /**
     * The flag is stored before delegating, so base initialization already sees the mode; the
     * container id is fixed here.
     */
    override fun initController(
        isMultiCatalogMode: Boolean,
        openingMode: BaseFragment.FragmentMode,
        fragmentManager: FragmentManager
    ) {
        this.isMultiCatalogMode = isMultiCatalogMode
        initController(R.id.fragment_catalog_container, openingMode, fragmentManager)
    }

    /**
     * Home, bookmarks and collection keys have no paired datasheet and throw
     * IllegalArgumentException. The cast expects the activity to return a DatasheetController for
     * the chosen key.
     */
    override fun datasheetController(): DatasheetController {
        val datasheetKey: ControllerInstanceKey = when (instanceKey) {
            ControllerInstanceKey.CATALOG_IN_ACTIVITY -> ControllerInstanceKey.DATASHEET_IN_ACTIVITY
            ControllerInstanceKey.CATALOG_IN_DRAWER -> ControllerInstanceKey.DATASHEET_IN_DRAWER
            ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION, ControllerInstanceKey.CATALOG_IN_VISUALIZATION -> ControllerInstanceKey.DATASHEET_IN_VISUALIZATION
            ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION -> ControllerInstanceKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION
            ControllerInstanceKey.CATALOG_SEARCH_IN_DRAWER -> ControllerInstanceKey.DATASHEET_SEARCH_IN_DRAWER
            else -> throw IllegalArgumentException("Unsuported instance key : $instanceKey")
        }
        return baseActivity.getController(datasheetKey) as DatasheetController
    }

    override fun parametric(): CatalogControllerParametric = parametric

    /**
     * Absent unless the parametric data holds information; cart and configuration calls receive
     * this value as it is.
     */
    override fun parametricInformation(): Optional<ParametricInformation> {
        return if (parametric.data().hasInformation()) Optional.of(parametric.data().export()) else Optional.absent()
    }

    /**
     * The base bind runs first so baseActivity and its resources are available when setup reads
     * the boolean resource.
     */
    override fun bind(activity: BaseActivity) {
        super.bind(activity)
        data().setup(
            displayMode(),
            useConfiguratorBottomUI(),
            activity.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        )
        // Save and restore need this reference, so they only work between bind and unbind.
        parametric.catalogController = this
    }

    /**
     * Parametric state is nested in its own bundle under a tag converted by the controller, apart
     * from the base navigation state.
     */
    override fun onSaveInstanceStateInternal(outState: Bundle) {
        val bundle = Bundle()
        parametric.data().saveState(bundle)
        outState.putBundle(
            parametric.catalogController!!
                .convertSavedStateTag("CatalogParametricController_PARAMETRIC_KEY"), bundle
        )
    }

    /**
     * Uses the same converted tag; getBundle returns null when that key was never saved, and that
     * null goes to restoreState.
     */
    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        if (savedState != null) {
            val bundle =
                savedState.getBundle(parametric.catalogController!!.convertSavedStateTag("CatalogParametricController_PARAMETRIC_KEY"))
            parametric.data().restoreState(bundle)
        }
    }

    override fun unbind() {
        super.unbind()
        // After this, the save and restore methods cannot resolve their tag until the next bind.
        parametric.catalogController = null
    }

    /**
     * Parametric data is reset only when no screen in the new stack is a parametric dimensions
     * screen. Example: going back from PARAMETRIC_DIMENSIONS to a category list resets it, while
     * pushing a product on top of a dimensions screen keeps it.
     */
    override fun onNavigationChangedInternal(newNavigation: ArrayList<CatalogItem>) {
        super.onNavigationChangedInternal(newNavigation)
        if (newNavigation.none { item ->
                item.displayMode() == CatalogItem.CatalogItemType.PARAMETRIC_DIMENSIONS
                        || item.displayMode() == CatalogItem.CatalogItemType.PARAMETRIC_DIMENSIONS_OPTISSIME
            }
        ) {
            parametric().data().reset()
        }
    }

    /**
     * Returns whether listeners were notified: true for DRAWER and FULLSCREEN, false for HOME and
     * VISUALIZATION with no listener called.
     */
    override fun notifyTitleChanged(): Boolean {
        if (displayMode() != CatalogController.ScreenMode.DRAWER && displayMode() != CatalogController.ScreenMode.FULLSCREEN) {
            return false
        }
        for (listener in listeners.title) {
            listener.onTitleChanged()
        }
        return true
    }

    /**
     * False on an empty navigation; true only when the top item lists catalogs for search.
     */
    override fun isForSearch(): Boolean {
        val item = data().navigation.last()
        return item != null && item.displayMode() == CatalogItem.CatalogItemType.CATALOGS_FOR_SEARCH
    }

    /**
     * Shown only in single-catalog mode and only at the root.
     */
    override fun displayBackTo3dButton(): Boolean {
        return !isMultiCatalogMode && data().isRoot
    }

    override fun onCatalogClicked(catalog: Catalog) {
        // An open action mode consumes the click, so the first tap only closes it.
        if (baseActivity.closeActionMode()) return
        val company = ParametricModelProvider.get().companyOf(catalog)
        // Without a company no CatalogItem can be built, so an error naming the catalog is shown
        // and navigation stops.
        if (company == null) {
            baseActivity.displayMessage(
                ErrorConverter.of(
                    NullPointerException("Cannot find company of catalog !")
                )
                    .withCatalog(catalog)
                    .withMessage(getString(R.string.error_catalog))
                    .error
            )
            return
        }
        var type = CatalogItem.CatalogItemType.DIRECT_CHILDREN
        // From a catalog-picking-for-search screen, the chosen catalog opens straight on search
        // results.
        if (isForSearch()) {
            type = CatalogItem.CatalogItemType.SEARCH_RESULTS
        }
        val item = CatalogItem(catalog, company, type)
        // HOME mode opens a separate CatalogActivity; the other modes push onto this controller's
        // navigation.
        if (displayMode() === CatalogController.ScreenMode.HOME) {
            CatalogActivity.start(baseActivity, item)
        } else {
            data().navigation.navigateTo(item)
        }
    }

    override fun onCategoryClicked(origin: CatalogItem, category: Optional<Category>) {
        // Ignored before the controller is ready, then the action-mode guard applies as in
        // onCatalogClicked.
        if (!isReady) return
        if (baseActivity.closeActionMode()) return
        var catalog = origin.catalog()
        var company = origin.company()
        // The lookup runs only when a category is given and the origin has no catalog or no
        // company. If the lookup finds no catalog, the company
        // keeps the origin's value, and the check below rejects the click.
        if ((catalog == null || company == null) && category.isPresent) {
            catalog = CaptureServiceFactory.dataLayer().catalogOfCategory(category.get().id())
            if (catalog != null) {
                company = ParametricModelProvider.get().companyOf(catalog)
            }
        }
        // Reached when the origin lacks catalog or company and no category lookup could supply
        // both.
        if (catalog == null || company == null) {
            baseActivity.displayMessage(
                ErrorConverter.of(
                    IllegalArgumentException(
                        getString(R.string.error_catalog)
                    )
                ).error
            )
            return
        }
        val item: CatalogItem
        // A category whose parametric entry point needs data opens a parametric item built from
        // company and category only; any other case, including an absent category, lists direct
        // children.
        item = if (category.isPresent && category.get().parametricEntryPoint()
                .needsParametricData()
        ) {
            CatalogItem.parametric(company, category.get())
        } else {
            CatalogItem(
                catalog, company, category, CatalogItem.CatalogItemType.DIRECT_CHILDREN
            )
        }
        if (displayMode() === CatalogController.ScreenMode.HOME) {
            CatalogActivity.start(baseActivity, item)
        } else {
            data().navigation.navigateTo(item)
        }
    }

    /**
     * Re-wraps the origin as ALL_CHILDREN; HOME mode again starts a new activity instead of
     * navigating here.
     */
    override fun onSeeAllClicked(origin: CatalogItem) {
        if (!isReady) return
        if (baseActivity.closeActionMode()) return
        val item = CatalogItem(
            origin, CatalogItem.CatalogItemType.ALL_CHILDREN
        )
        if (displayMode() === CatalogController.ScreenMode.HOME) {
            CatalogActivity.start(baseActivity, item)
        } else {
            data().navigation.navigateTo(item)
        }
    }

    override fun onSearchClicked(origin: CatalogItem) {
        if (!isReady) return
        if (baseActivity.closeActionMode()) return
        // On a results screen, search refreshes every button listener instead of pushing a second
        // results screen.
        if (origin.displayMode() === CatalogItem.CatalogItemType.SEARCH_RESULTS) {
            for (buttonListener in listeners.buttons) {
                buttonListener.refresh()
            }
        } else {
            data().navigation.navigateTo(
                CatalogItem(origin, CatalogItem.CatalogItemType.SEARCH_RESULTS)
            )
        }
    }

    /**
     * Builds a product item from the current top item's catalog and company plus the furniture id,
     * so a current item must exist. The branch checks the instance key rather than the HOME mode:
     * every key except CATALOG_IN_ACTIVITY opens a new CatalogActivity.
     */
    override fun onFurnitureClicked(item: Furniture) {
        if (!isReady) return
        if (baseActivity.closeActionMode()) return
        val navigation = data().navigation
        val current = navigation.last()
        val catalog = current!!.catalog()
        val company = current.company()
        val id = item.id()
        val newItem = CatalogItem(catalog, company, id, Optional.absent<String>())
        if (instanceKey != ControllerInstanceKey.CATALOG_IN_ACTIVITY) {
            CatalogActivity.start(baseActivity, newItem)
        } else {
            data().navigation.navigateTo(newItem)
        }
    }

    override fun onFurnitureAddToCartClicked(furniture: Furniture, isParametricOutput: Boolean) {
        // For parametric output, a target screen to return to is found first; otherwise there is
        // none.
        val optionalCurrent: Optional<CatalogItem> = if (isParametricOutput) {
            val hierarchy = data().navigation.navigationHierarchy
            var item: CatalogItem? = null
            // Example: hierarchy [categories, dimensions, dimensions2] tries i=2, then 1, then 0
            // and stops on categories. If every entry is parametric the loop ends holding
            // hierarchy[0]; an empty hierarchy leaves null and yields absent.
            var i = hierarchy.size
            // Walks back to the first item that is not a parametric screen
            while (--i >= 0) {
                item = hierarchy[i]
                if (!item!!.displayMode().isParametricDisplay) {
                    break
                }
            }
            Optional.fromNullable(item)
        } else {
            Optional.absent()
        }
        // Either a parametric screen with end action ADD_TO_CART is pushed, or the furniture is
        // added to the cart with the current parametric information and the found screen is
        // navigated to.
        takeActionOnConfiguration(

            furniture.id(),
            isParametricOutput,
            {
                CartHelper.addFurnitureToCart(
                    subscriptions,
                    baseActivity,
                    baseActivity,
                    furniture.id(),
                    parametricInformation()
                )
                if (optionalCurrent.isPresent) {
                    data().navigation.navigateTo(optionalCurrent.get())
                }
            },
            CatalogItem.ParametricEndAction.ADD_TO_CART
        )
    }

    override fun onFurnitureBookmarkClicked(furniture: Furniture) {
        // The callback shows the added or removed notice; a failure is shown with the furniture
        // attached to the error.
        BookmarksHelper.toggleBookmark(
            furniture,
            subscriptions,
            BookmarkCallback(),
            Consumer<Throwable> { baseActivity.displayMessage(ErrorConverter.of(it).withFurniture(furniture).error) })
    }

    override fun onFurnitureVisualizeClicked(furniture: Furniture, isParametricOutput: Boolean) {
        // One consumer is shared by replacement and plain display, so both report errors with this
        // furniture.
        val errorConsumer =

            Consumer<Throwable> { baseActivity.displayMessage(ErrorConverter.of(it).withFurniture(furniture).error) }
        takeActionOnConfiguration(

            furniture.id(),
            isParametricOutput,
            { configuration ->
                val navigation = data().navigation
                val current = navigation.last()
                var openDefault = true
                // Replacement happens only in VISUALIZATION mode on a COLLECTION_FOR_REPLACEMENT
                // screen with a target present. The item's pair then records the new furniture id
                // and configuration, and the replace subscription is attached to the item. Any
                // other case opens the configuration normally.
                if (displayMode() === CatalogController.ScreenMode.VISUALIZATION) {
                    if (current!!.displayMode() === CatalogItem.CatalogItemType.COLLECTION_FOR_REPLACEMENT) {
                        val toReplace =
                            current.toReplace()
                        if (toReplace.isPresent) {
                            openDefault = false
                            current.pair().get().first =
                                configuration.furniture().id()
                            current.pair().get().second = Optional.of(configuration)
                            current.attach(
                                replaceConfiguration(


                                    subscriptions,
                                    toReplace.get(),
                                    configuration,
                                    Optional.absent<Action0>(),
                                    errorConsumer
                                )
                            )
                        }
                    }
                }
                if (openDefault) {
                    // Outside visualization the configuration is loaded clean; inside
                    // visualization it is added to those already shown.
                    val mode =
                        if (displayMode() !== CatalogController.ScreenMode.VISUALIZATION) ConfiguratorLoader.ConfigurationLoadType.CLEAN_LOAD_CONFIG else ConfiguratorLoader.ConfigurationLoadType.ADD_CONFIGURATIONS
                    displayConfiguration(


                        subscriptions,
                        configuration,
                        mode,
                        Optional.absent<Action0>(),
                        errorConsumer
                    )
                }
            },
            CatalogItem.ParametricEndAction.VISUALIZE
        )
    }

    override fun onFurnitureWebClicked(furniture: Furniture) {
        // Without a URL the click does nothing.
        if (furniture.hasUrl()) {
            ShareHelper.openUrl(baseActivity, furniture.url().get())
        }
    }

    override fun onPredefinedProjectVisualizeClicked(predefinedProject: PredefinedProject) {
        // No completion action is passed, and no error consumer is given.
        displayPredefinedProject(subscriptions, predefinedProject, Optional.absent<Action0>())
    }

    override fun onServerCaptureVisualizeClicked(serverCapture: ServerCapture) {
        // Builds a new project whose environment holds only this server capture and has type
        // SERVER_CAPTURE; display errors are tagged with that project.
        val project =
            Project()
        project.environment().serverCaptures().set(Optional.of(serverCapture))
        project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        displayProject(
            subscriptions,
            Consumer<Throwable> { baseActivity.displayMessage(ErrorConverter.of(it).withProject(project).error) },
            project
        )
    }

    /**
     * Shared path for cart and visualize: loads the furniture's configuration with the current
     * parametric information, then either asks for parametric input or runs the targeted action.
     */
    private fun takeActionOnConfiguration(
        furnitureId: Long,
        isParametricOutput: Boolean,
        targetedAction: (Configuration) -> Unit,
        parametricEndAction: CatalogItem.ParametricEndAction
    ) {
        subscribeConfiguration(


            furnitureId, parametricInformation(),
            subscriptions,
            Consumer<Configuration> { configuration ->
                if (needsParametricInfo(configuration, isParametricOutput)) {
                    // Pushes a parametric screen for the configuration on the current catalog and
                    // company; the end action tells that screen which action to finish with. A
                    // current item must exist.
                    val current = data().navigation.last()
                    data().navigation.navigateTo(
                        CatalogItem.forConfiguration(
                            current!!.catalog(),
                            current.company(),
                            configuration,
                            parametricEndAction
                        )
                    )
                } else {
                    // Runs with the loaded configuration when no parametric input is needed.
                    targetedAction(configuration)
                }
            },
            Consumer<Throwable> { baseActivity.displayMessage(ErrorConverter.of(it).error) })
    }

    /**
     * Cases: non-parametric gives false; parametric without exported information gives true; with
     * information, an inactive parametric state or parametric output gives false; an active state
     * outside parametric output gives true.
     */
    private fun needsParametricInfo(
        configuration: Configuration,
        isParametricOutput: Boolean
    ): Boolean {
        val isParametric = configuration.isParametric()
        if (isParametric && parametricInformation().isPresent) {
            if (!parametric().data().isActive || isParametricOutput) {
                return false
            }
        }
        return isParametric
    }

    /** Callback while action has been completed. */
    private inner class BookmarkCallback : Callback<Boolean> {
        /**
         * Expects a non-null flag: true shows the added text, false the removed text. The button
         * on the notice opens the bookmarks screen.
         */
        override fun call(inBookmarks: Boolean?) {
            baseActivity.refreshContent(ContentRefresher.Refreshable.BOOKMARKS)
            val builder = CroutonBuilder.create()
                .withButton(getString(R.string.bookmarks), BookmarkClickListener())
            val crouton = if (inBookmarks!!) {
                builder.withText(getString(R.string.product_added))
            } else {
                builder.withText(getString(R.string.product_removed))
            }
            baseActivity.showCrouton(crouton.config)
            baseActivity.refreshContent(ContentRefresher.Refreshable.BOOKMARKS)
        }

        /** Crouton click listener. */
        private inner class BookmarkClickListener : View.OnClickListener {
            /**
             * Opens bookmarks with the activity passed in both parameter positions.
             */
            override fun onClick(v: View) {
                BookmarksHelper.openBookmarks(baseActivity, baseActivity)
            }
        }
    }

    /** Listeners of the catalog buttons and title. */
    private class CatalogListeners {
        /**
         * HashSets, so a listener attached twice is held and notified once; notification order is
         * not defined.
         */
        internal val buttons = Sets.newHashSet<CatalogButtonListener>()
        internal val title = Sets.newHashSet<CatalogTitleListener>()
    }
}
