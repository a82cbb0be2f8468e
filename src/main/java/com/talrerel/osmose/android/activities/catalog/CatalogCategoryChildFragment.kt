/*
 * Shows the children of one catalog item (furnitures, predefined projects and server captures) in
 * a grid, loading them from DataLayer or DataManager according to the item's type. onAttach gets a
 * CatalogController from the host activity and registers this fragment with it. onCreate reads the
 * item from the arguments and builds the adapter and action mode, and onCreateView builds the grid
 * and its title. refreshContent streams the children, collects them on the main thread and hands
 * the whole list to the adapter once the stream completes, after which onDataReady restores scroll
 * and selection. Each item click goes through the action mode first and reaches the controller
 * only if the action mode does not consume it.
 */
package com.talrerel.osmose.android.activities.catalog

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.v7.view.ActionMode
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.CategoryChildAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ScreenMode
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType.ALL_CHILDREN
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType.BOOKMARKS
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType.COLLECTION
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType.COLLECTION_FOR_REPLACEMENT
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType.SEARCH_RESULTS
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.DisplayNames
import com.talrerel.osmose.android.util.ShareHelper as UrlOpener
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.resolvePhotoStyle
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.LoadingViews as LoadingViewUtils
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.error.ErrorHandler
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData.DisplayableRule
import com.talrerel.osmose.core.datalayer.cached.FurnitureData.RoomRule.EXCLUDE_ROOMS
import com.talrerel.osmose.core.datalayer.cached.FurnitureData.RoomRule.INCLUDE_ROOMS
import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

/** A fragment showing the children (furnitures, predefined projects, server captures) of a catalog item */
class CatalogCategoryChildFragment :
    BaseFragment(), CategoryChildAdapter.CategoryChildListListener, AbstractAdapter.AdapterDataListener,
    RecyclerActionMode.ActionModeListener {

    /**
     * Set only in onCreate from the arguments written by newInstance; if the fragment has no
     * arguments, the read at the next step throws because the property was never initialized.
     */
    private lateinit var catalogItem: CatalogItem

    /**
     * Holds view references only between attach in onCreateView and detach in onDestroyView; code
     * running outside that window must check isAttached first.
     */
    private val furnitureView = FurnitureViewHolder()

    /**
     * Non-null only from onAttach to onDetach, and every use dereferences it with !!, so no method
     * that touches it may run while the fragment is detached.
     */
    private var controller: CatalogController? = null
    private lateinit var mAdapter: CategoryChildAdapter
    /**
     * Wraps mAdapter so that clicks can be turned into selections; its selection mode is fixed in
     * onCreate.
     */
    private lateinit var mActionMode: RecyclerActionMode<CategoryChildAdapter.CategoryChildItem>

    override fun onAttach( context: Context ) {
        super.onAttach(context)
        // Looks up the controller for this fragment's controllerKey on the host activity.
        controller = activityInterface().getController(controllerKey) as CatalogController
        if (controller == null) {
            throw ClassCastException(
                activity!!.localClassName + " must implement CatalogController"
            )
        }
        // Paired with removeListener in onDetach so the controller stops calling into a detached
        // fragment.
        controller!!.addListener(this)
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            catalogItem = arguments?.getSerializable(CATALOG_ITEM_KEY) as CatalogItem
        }

        // The catalog must be present; only the category is allowed to be absent here.
        val catalog = catalogItem.catalog()!!
        val category = catalogItem.category()
        val photoStyle = catalog.resolvePhotoStyle( category )
        // Visualization mode is read once here; refreshContent reads the screen mode again for
        // each reload.
        val forVisualization = controller!!.screenMode() == ScreenMode.VISUALIZATION

        mAdapter = CategoryChildAdapter(
            this,
            activityInterface() as ErrorHandler,
            catalogItem.catalog(),
            photoStyle,
            forVisualization
        )
        mAdapter.setListener(this)

        // Only a collection being browsed for replacement allows a selection, and only one item at
        // a time; onDataReady preselects the furniture of the current configuration in that mode.
        val actionModeSelection =
            if (catalogItem.type() == COLLECTION_FOR_REPLACEMENT)
                RecyclerActionMode.SelectionMode.SINGLE_SELECTION else RecyclerActionMode.SelectionMode.NONE
        mActionMode = RecyclerActionMode(mAdapter, this, actionModeSelection)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_furniture_grid, container, false)
        furnitureView.attach(v, savedInstanceState)

        /* Setup Title */

        val catalogItemType = catalogItem.type()

        // A title is shown only for collection types that have a collection while in visualization
        // mode; every other case hides the title view.
        val collectionTitle: Optional<String> = when (catalogItemType) {
            COLLECTION, COLLECTION_FOR_REPLACEMENT ->
                if (catalogItem.collection().isPresent &&
                    controller!!.screenMode() == ScreenMode.VISUALIZATION
                )
                    Optional.of(DisplayNames.collectionLabel(context, catalogItem.collection().get()))
                else
                    Optional.absent<String>()
            else -> {
                Optional.absent<String>()
            }
        }

        if (collectionTitle.isPresent) {
            furnitureView.title!!.visibility = View.VISIBLE
            furnitureView.title!!.text = collectionTitle.get()
        } else {
            furnitureView.title!!.visibility = View.GONE
        }

        val recycler = furnitureView.recycler!!
        val forSearch = catalogItem.type() == SEARCH_RESULTS

        // Allowed because item changes do not resize the recycler itself.
        recycler.setHasFixedSize(true)

        // The column count depends on the adapter first and the screen mode second; for example, a
        // forced fullscreen while in DRAWER mode skips the drawer column count and uses
        // categorychild_recyclers_columns from the else branch.
        var span: Int
        if (mAdapter.isSingleColumn) {
            span = 1
        } else {
            var res: Resources
            var screenMode = controller!!.screenMode()
            if (controller!!.data().isForceFullscreen) {
                screenMode = ScreenMode.FULLSCREEN
            }
            when (screenMode) {
                ScreenMode.DRAWER -> {
                    res = resources
                    span = res.getInteger(R.integer.categorychild_recyclers_indrawer_columns)
                }
                ScreenMode.VISUALIZATION -> {
                    res = resources
                    span = res.getInteger(R.integer.categorychild_recyclers_visualization_columns)
                }
                else -> {
                    res = resources
                    span = res.getInteger(R.integer.categorychild_recyclers_columns)
                }
            }
        }

        // Registering this fragment as the content listener is what leads to onDataReady being
        // called.
        val builder = RecyclerBuilder.forGrid(recycler, mAdapter, 1)
            .setSpanCount(span)
            .setContentListener(this)
            .addHeaderDecoration(
                resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin)
            )

        val empty = v.findViewById<TextView>(android.R.id.empty)
        // BOOKMARKS is checked before forSearch, so the bookmarks message wins if both could
        // apply.
        empty.text = getString(when {
            catalogItem.type() == BOOKMARKS -> R.string.bookmarks_empty
            forSearch -> R.string.no_search_results
            else -> R.string.catalog_empty
        })

        // The loading view is created here rather than in FurnitureViewHolder.init, yet it is
        // still cleared by free on detach.
        furnitureView.loadingView = LoadingViewUtils.create(v, getString(R.string.loading))
        setRecyclerBuilder(builder.setEmptyView(empty))

        // Resets here; the saved position is restored only after data arrives, in onDataReady.
        RecyclerScrollHelper.resetScrollPosition(this.furnitureView.recycler)
        return v
    }

    override fun onDestroyView() {
        // Must run before detach, because detach frees the recycler reference the position is read
        // from.
        RecyclerScrollHelper.saveFirstVisiblePosition(
            catalogItem, furnitureView, furnitureView.recycler
        )
        furnitureView.detach()
        super.onDestroyView()
    }

    override fun onDetach() {
        controller!!.removeListener(this)
        controller = null
        super.onDetach()
    }

    /**
     * Search results never touch the help; in any mode other than HOME, help already shown for
     * this screen id is reset.
     */
    override fun displayAutomaticHelp() {
        super.displayAutomaticHelp()
        val isForSearch = catalogItem.type() == SEARCH_RESULTS
        if (isForSearch) {
            return
        }
        if (controller!!.screenMode() != ScreenMode.HOME &&
            AppPreferences.isScreenHelpShown("CATALOG_SCREEN_FURNITURES_ID")
        ) {
            activityInterface().resetScreenHelp("CATALOG_SCREEN_FURNITURES_ID")
        }
    }

    /**
     * Reloads the children when shouldRefresh accepts CATEGORY_CHILDREN, and separately refreshes
     * bookmarks when it accepts BOOKMARKS.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        var refresh = BaseActivity.shouldRefresh(
            ControllerApp.Refreshable.CATEGORY_CHILDREN,
            *refreshables
        )
        // When called with no arguments and shouldRefresh still returns true, a reload happens
        // only if the adapter is empty; for example, a list already holding 12 items is kept as it
        // is.
        if (refresh && refreshables.isEmpty()) {
            refresh = mAdapter.hasNoItems()
        }
        if (refresh) {
            // Search results always show the loading view, while other types pass the adapter to
            // the loading view's update.
            if (furnitureView.isAttached()) {
                val loadingView = furnitureView.loadingView
                if (catalogItem.type() == SEARCH_RESULTS) {
                    loadingView!!.show()
                } else {
                    loadingView!!.update(mAdapter)
                }
            }

            val forVisualization = controller!!.screenMode() == ScreenMode.VISUALIZATION
            // In visualization mode only displayable furnitures are requested; otherwise every
            // furniture is.
            val displayFilter = if (forVisualization) DisplayableRule.ONLY_DISPLAYABLE else DisplayableRule.ALL
            val childrenObservable: Flowable<CategoryChild>
            val type = catalogItem.type()

            childrenObservable = when (type) {
                // Takes only the first set of bookmarked ids, so later bookmark changes do not
                // extend this stream; the ids are then resolved to furnitures.
                BOOKMARKS ->
                    DataManager
                        .bookmarks()
                        .furnitureIds()
                        .firstOrError()
                        .toFlowable()
                        .flatMap { ids -> DataLayer.furnitures().fromIds(ids) }
                        .ofType(CategoryChild::class.java)

                ALL_CHILDREN -> {
                    // Categories are loaded once and shared by the three children sources
                    val categoriesObs = DataLayer.categories()
                        .listCategoriesTwoLevels(catalogItem.category(), catalogItem.catalog()!!)
                        .firstOrError()
                        .cache()
                    // concatWith keeps the order fixed: every furniture first, then predefined
                    // projects, then server captures.
                    categoriesObs.flatMapPublisher { categories ->
                        DataLayer.furnitures().fromCategories(
                            categories,
                            Optional.absent(),
                            controller!!.parametricInformation(),
                            displayFilter,
                            INCLUDE_ROOMS
                        )
                    }
                        .ofType(CategoryChild::class.java)
                        .concatWith(categoriesObs.flatMapPublisher { categories ->
                            DataLayer.predefinedProjects().fromCategories(categories)
                        })
                        .concatWith(categoriesObs.flatMapPublisher { categories ->
                            DataLayer.serverCaptures().fromCategories(categories)
                        })
                }

                // Collections list furnitures only, with rooms included, and an item without a
                // collection yields an empty stream that completes at once.
                COLLECTION, COLLECTION_FOR_REPLACEMENT ->
                    catalogItem.collection().let {
                        if (it.isPresent)
                            DataLayer.furnitures()
                                .furnituresOfCollection(
                                    catalogItem.catalog()!!,
                                    it.get().id(),
                                    controller!!.parametricInformation(),
                                    Optional.absent(),
                                    displayFilter,
                                    INCLUDE_ROOMS
                                )
                                .ofType(CategoryChild::class.java)
                        else
                            Flowable.empty()
                    }

                // Requires the controller data to hold a search, since the !! throws otherwise;
                // search results exclude rooms, and without a collection only furnitures across
                // the two category levels are searched, never projects or captures.
                SEARCH_RESULTS -> {
                    val search = Optional.of(controller!!.data().search!!)
                    catalogItem.collection().let {
                        if (it.isPresent) {
                            DataLayer.furnitures().furnituresOfCollection(
                                catalogItem.catalog()!!,
                                it.get().id(),
                                controller!!.parametricInformation(),
                                search,
                                displayFilter,
                                EXCLUDE_ROOMS
                            ).ofType(CategoryChild::class.java)
                        } else {
                            DataLayer.categories()
                                .listCategoriesTwoLevels(catalogItem.category(), catalogItem.catalog()!!)
                                .firstOrError()
                                .flatMapPublisher { categories ->
                                    DataLayer.furnitures().fromCategories(
                                        categories,
                                        search,
                                        controller!!.parametricInformation(),
                                        displayFilter,
                                        EXCLUDE_ROOMS
                                    )
                                }
                        }
                    }
                }

                else -> childrenOfCategory(displayFilter)
            }

            // Children are gathered here and given to the adapter in one call on completion, so
            // the list never shows a partial result.
            val items = Lists.newArrayList<CategoryChildAdapter.CategoryChildItem>()
            var atLeastOneFurnitureHasCosts = false
            // The stream is registered under the single DATA key of this fragment's subscriptions.
            subscriptions.subscribe(FurnitureSubscription.DATA) {
                // observeOn the main thread keeps items, the cost flag and all view work on one
                // thread.
                childrenObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { child ->
                        items.add(mAdapter.itemFor(child))
                        // The flag is checked only until the first furniture with displayPrice
                        // true sets it; for example, a furniture without a price, then a project,
                        // then a priced furniture gives false, false, true.
                        if (!atLeastOneFurnitureHasCosts && child.type() == ChildType.FURNITURE)
                            atLeastOneFurnitureHasCosts = (child as Furniture).displayPrice()
                    },
                    { error ->
                        activityInterface().displayMessage(
                            ErrorConverter.from(error)
                                .withMessage(getString(R.string.error_data))
                                .forCategory(catalogItem.category())
                                .message
                        )
                    },
                    {
                        // If the view was destroyed while loading, the collected children are
                        // dropped and nothing is set on the adapter.
                        if (this.furnitureView.isAttached()) {
                            // Emptiness is taken before the spacer is added, so a fullscreen
                            // spacer alone still counts as an empty result.
                            val isEmpty = items.isEmpty()

                            // The fullscreen spacer is added even to an empty list, using the
                            // action bar height.
                            if (controller!!.screenMode() == ScreenMode.FULLSCREEN) {
                                items.add(
                                    mAdapter.fullscreenSpacer(activityInterface().actionBarHeight())
                                )
                            }
                            // Footer rows follow only real children; for example, 5 furnitures
                            // with one priced, in a category with a URL and not in fullscreen,
                            // give 5 + 3 = 8 rows.
                            if (!isEmpty) {
                                if (atLeastOneFurnitureHasCosts) {
                                    items.add(mAdapter.CategoryChildItem("* " + getString(R.string.indicative_price)))
                                }
                                val category = catalogItem.category()
                                // The see-more row shows the host of the category URL as label and
                                // keeps the full URL, which onCategoryUrlClicked later opens.
                                if (category.isPresent && category.get().hasUrl()) {
                                    val url = category.get().url().get()
                                    items.add(mAdapter.CategoryChildItem(
                                        getString(
                                            R.string.category_see_more,
                                            UrlOpener.host(url)
                                        ),
                                        getString(R.string.go_to_the_website).uppercase(Locale.getDefault()),
                                        url
                                    ))
                                }
                                val buttonHeight = resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
                                // Ends the list with a row sized to the navigation buttons'
                                // height.
                                items.add(mAdapter.CategoryChildItem(true, buttonHeight))
                            }

                            mAdapter.setItems(items)

                            // Empty results hide the loading view here; for non-empty ones
                            // onDataReady hides it as well.
                            if (isEmpty) {
                                this.furnitureView.loadingView!!.hide()
                            }
                        }
                    })
            }
        }

        // Bookmark state is refreshed on the existing items independently of whether the children
        // were reloaded.
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.BOOKMARKS, *refreshables)) {
            this.mAdapter.refreshBookmarks()
        }
    }

    /**
     * Used for item types with no branch of their own: furnitures, predefined projects and server
     * captures of one category, concatenated in that order, or an empty stream when the item has
     * no category.
     */
    private fun childrenOfCategory(displayFilter: DisplayableRule): Flowable<CategoryChild> =
            catalogItem.category().let {
                when {
                    it.isPresent -> {
                        val category = catalogItem.category().get()
                        val parametric = controller!!.parametricInformation()

                        DataLayer.furnitures()
                            .furnituresOfCategory(category, parametric, displayFilter, INCLUDE_ROOMS)
                            .ofType(CategoryChild::class.java)
                            .concatWith(DataLayer.predefinedProjects().forCategory(category))
                            .concatWith(DataLayer.serverCaptures().forCategory(category))
                    }
                    else -> Flowable.empty()
                }
            }

    /**
     * A click consumed by the action mode returns true and never reaches the controller; otherwise
     * the controller handles it and false is returned.
     */
    override fun onFurnitureClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture): Boolean {
        if (mActionMode.onItemClicked(item)) {
            return true
        }
        controller!!.onFurnitureClicked(furniture)
        return false
    }

    /**
     * Like every handler below, forwards to the controller only when the action mode did not take
     * the click as a selection.
     */
    override fun onFurnitureLongClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onFurnitureLongClicked(furniture, false)
        }
    }

    override fun onFurnitureAddToCartClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onFurnitureAddToCartClicked(furniture)
        }
    }

    override fun onFurnitureBookmarkClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onFurnitureBookmarkClicked(furniture)
        }
    }

    override fun onFurnitureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onFurnitureVisualizeClicked(furniture, false)
        }
    }

    override fun onFurnitureWebClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onFurnitureWebClicked(furniture)
        }
    }

    override fun onPredefinedProjectVisualizeClicked(
        item: CategoryChildAdapter.CategoryChildItem,
        predefinedProject: PredefinedProject
    ) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onPredefinedProjectVisualizeClicked(predefinedProject)
        }
    }

    override fun onServerCaptureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, serverCapture: ServerCapture ) {
        if (!mActionMode.onItemClicked(item)) {
            controller!!.onServerCaptureVisualizeClicked(serverCapture)
        }
    }

    /**
     * Needs an attached activity because of the !! on activity.
     */
    override fun onCategoryUrlClicked(urlToOpen: String) {
        UrlOpener.openUrl(this.activity!!, urlToOpen)
    }

    /**
     * Runs once the adapter has data, restoring the scroll position saved in onDestroyView.
     */
    override fun onDataReady() {
        RecyclerScrollHelper.restoreScrollPosition(
            catalogItem,
            mAdapter,
            furnitureView,
            furnitureView.recycler
        )
        // In replacement mode the furniture of the current configuration is preselected through
        // the single-selection action mode.
        if (catalogItem.type() == COLLECTION_FOR_REPLACEMENT) {
            val configuration = catalogItem.configuration()
            if (configuration.isPresent) {
                val furniture = catalogItem.configuration().get().furniture()
                val item = mAdapter.itemFor(furniture)
                mActionMode.selectItem(item)
            }
        }
        // Guarded because the callback can arrive after the view holder has been detached.
        if (this.furnitureView.isAttached()) {
            this.furnitureView.loadingView!!.hide()
        }
    }

    /**
     * No action menu entry is handled, so every menu id is reported as not consumed.
     */
    override fun onActionMenuClicked(menuId: Int): Boolean {
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    override fun onDestroyActionMode() {}

    /**
     * init finds only the recycler and the title; loadingView is assigned in onCreateView, and
     * free clears all three.
     */
    private class FurnitureViewHolder : FragmentView() {
        internal var recycler: RecyclerView? = null
        internal var title: TalrerelTextView? = null
        internal var loadingView: LoadingViewUtils.LoadingView? = null

        override fun init(parent: View, savedState: Bundle?) {
            recycler = parent.findViewById(R.id.fragment_furniture_recycler)
            title = parent.findViewById(R.id.fragment_furniture_title)
        }

        override fun free() {
            recycler = null
            title = null
            loadingView = null
        }
    }

    /**
     * Key for the one data subscription in refreshContent.
     */
    private enum class FurnitureSubscription {
        DATA
    }

    companion object {
        /**
         * Argument key under which newInstance stores the catalog item and onCreate reads it back.
         */
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"

        @JvmStatic
        fun newInstance( catalogItem: CatalogItem, targetController: ControllerInstanceKey ): CatalogCategoryChildFragment {
            val f = CatalogCategoryChildFragment()
            val args = Bundle()
            // Chooses DRAWER mode when the controller key's name contains DRAWER in any case; for
            // example, a name of catalogDrawer becomes CATALOGDRAWER and matches.
            BaseFragment.putArguments(
                args,
                if (targetController.name.uppercase().contains("DRAWER")) BaseFragment.FragmentMode.DRAWER
                else BaseFragment.FragmentMode.NORMAL,
                targetController
            )
            // Stored as Serializable and cast back to CatalogItem in onCreate.
            args.putSerializable(CATALOG_ITEM_KEY, catalogItem)
            f.arguments = args
            return f
        }
    }
}
