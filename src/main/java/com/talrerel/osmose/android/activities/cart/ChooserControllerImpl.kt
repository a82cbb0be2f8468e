/*
 * Holds one chooser's state in the shared ChooserData and drives three listener sets: navigation
 * screens (kept as Any and filtered by type before each call), item screens and container screens.
 * The order of calls matters: setup builds the navigator by reflection, using any bundle saved by
 * onRetrieveInstanceState; loadPart fetches the sections off the main thread; onResultsLoaded
 * fills the data and notifies every listener set. onItemSelected does nothing until results have
 * loaded, because it needs the stored helper and chooser configuration. The navigator is saved
 * with the controller's state only once it exists, and unbind disposes the pending load and drops
 * every listener.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.adapters.ShadeSearchAdapter
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.ChooserContainerListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemsListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserResults
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.controller.error.ErrorConverter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem

/**
 * The controller of one chooser (CHOOSER_SHADES, CHOOSER_THEMES or CHOOSER_ACCESSORIES): it keeps
 * the chooser's sections once loaded ([onResultsLoaded]), the navigation through them (one of the
 * chooser navigation factories of android.g.chooser.modes), tells the navigation screen and the
 * item screens what changed, and applies a chosen item to the configuration.
 */
class ChooserControllerImpl(instanceKey: ControllerInstanceKey) : BaseControllerImpl(instanceKey),
    ChooserController, ShadeSearchAdapter.Listener {

    /**
     * Shared with the screens, which read sections, flags, guidance and navigation from it; this
     * controller writes it and then tells them to redraw.
     */
    override val data = ChooserController.ChooserData()

    /**
     * Typed as Any because addListener accepts any object. Only ChooserNavigationListener or
     * NavigationListener instances are ever called; other objects are stored but never notified.
     */
    private val navigationListeners = LinkedHashSet<Any>()
    private val itemsListeners = LinkedHashSet<ChooserItemsListener>()
    private val containerListeners = LinkedHashSet<ChooserContainerListener>()
    private var fragmentManager: FragmentManager? = null
    /**
     * The bundle from onRetrieveInstanceState, handed to the navigation factory on the next setup
     * that builds a navigator and then dropped, so later builds start fresh.
     */
    private var navigationState: Bundle? = null
    /**
     * data.navigation is only assigned in setup, so until this is true, updateSections,
     * notifyDataReady and onSaveInstanceState leave the navigator alone.
     */
    private var navigationReady = false
    /**
     * The running loadPart subscription; it is disposed before a new load and on unbind, so a late
     * result for an earlier part cannot overwrite a newer one.
     */
    private var loading: Disposable? = null

    /** The helper and chooser configuration the loaded sections came from. */
    private var helper: ConfiguratorHelper? = null
    /**
     * Set only by onResultsLoaded; while null, onItemSelected returns early and configuration()
     * falls back to the configurator's target.
     */
    private var chooserConfiguration: ChooserConfiguration? = null
    private var configuration: Configuration? = null

    /**
     * Changing the guidance also makes every navigation screen redraw it.
     */
    override var guidance: Optional<String>
        get() = data.sectionGuidance
        set(value) {
            data.sectionGuidance = value
            forNavigationListeners { it.guidanceChanged() }
        }

    /**
     * True when the last results carried a category filter, since onResultsLoaded adds one entry
     * per filtered category id.
     */
    override val isCategoryFiltered: Boolean
        get() = data.categorySections.isNotEmpty()

    /** The chooser's configuration: the one its sections were loaded for, else the configurator's target. */
    override fun configuration(): Configuration =
        configuration ?: Controller.configurator().targetConfiguration().get()

    /**
     * The fragment manager is swapped on every call, but the navigator is rebuilt only on a first
     * load or when none exists yet; a repeated setup keeps the current navigation.
     */
    override fun setup(containerId: Int, fragmentManager: FragmentManager, isFirstLoad: Boolean) {
        this.fragmentManager = fragmentManager
        if (isFirstLoad || !navigationReady) {
            data.navigation = createNavigator(containerId)
            navigationState = null
            navigationReady = true
            data.isNavigationPending = true
        }
    }

    /** The navigation factory of this chooser: categories for shades, springboard for themes, items for accessories. */
    private fun createNavigator(containerId: Int): CatalogNavigator {
        // Any key other than shades or themes, such as CHOOSER_ACCESSORIES, gets the items
        // navigation.
        val factory = when (instanceKey) {
            ControllerInstanceKey.CHOOSER_SHADES -> "CategoryNavigationFactory"
            ControllerInstanceKey.CHOOSER_THEMES -> "SpringboardNavigationFactory"
            else -> "ItemsNavigationFactory"
        }
        // The class name is FACTORIES plus the simple name, for example FACTORIES +
        // "CategoryNavigationFactory". Its constructor must take exactly (Bundle, int,
        // ContentSupplier, FragmentManagerProvider, ControllerInstanceKey). This controller is
        // passed both as the content supplier and as the fragment manager provider.
        return Class.forName(FACTORIES + factory)
            .getConstructor(
                Bundle::class.java, Int::class.javaPrimitiveType, ContentSupplier::class.java,
                CatalogNavigator.FragmentManagerProvider::class.java, ControllerInstanceKey::class.java
            )
            .newInstance(navigationState, containerId, this, this, instanceKey) as CatalogNavigator
    }

    /**
     * Only before the first results arrive is the next update asked to animate; an already loaded
     * chooser redraws without animation.
     */
    override fun prepare() {
        if (!data.isLoaded) {
            data.animateNextUpdate = true
        }
    }

    /**
     * Asks the configurator's helper for this chooser's configuration (accessories, shades or
     * themes of the part [info] targets) and its items, off the main thread; the results come
     * back to [onResultsLoaded] on the main thread. Nothing is loaded when the part offers none.
     */
    override fun loadPart(info: ConfiguratorHelper.PartLoadingInfo) {
        val helper = Controller.configurator().helper()
        val displayed = Controller.configurator().state().configurations
        // Only the first configuration instance id is looked up among the displayed
        // configurations; an empty list looks up -1L instead.
        val found = displayed.find(info.configurationInstanceId.firstOrNull() ?: -1L)
        // Falls back to the configurator's target; if neither is present, loadPart returns without
        // loading anything.
        val configuration = (if (found.isPresent) found else Controller.configurator().targetConfiguration()).orNull() ?: return
        val chooser = when (instanceKey) {
            ControllerInstanceKey.CHOOSER_SHADES -> helper.configurationForShades(info, configuration)
            // Themes are looked up from the part info alone; shades and accessories also need the
            // configuration.
            ControllerInstanceKey.CHOOSER_THEMES -> helper.configurationForThemes(info)
            else -> helper.configurationForAccessories(info, configuration)
        }
        // The animation flag is set and any previous load is cancelled before the new chain is
        // subscribed.
        startLoading()
        loading?.dispose()
        loading = chooser.flatMapSingleElement { chooserConfiguration ->
            when (chooserConfiguration.configurationType) {
                // Shade items are built with search data only when at least one section enables
                // search.
                ConfigurationType.SHADES -> helper.itemsAsShades(
                    chooserConfiguration, configuration, Optional.absent(),
                    chooserConfiguration.sections.any { it.isSearchEnabled })
                ConfigurationType.THEMES -> helper.itemsAsTheme(chooserConfiguration)
                ConfigurationType.ACCESSORIES -> helper.itemsAsAccessories(chooserConfiguration, configuration)
            }.map { chooserConfiguration to it }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (chooserConfiguration, results) ->
                onResultsLoaded(helper, chooserConfiguration, configuration, results)
            }, { Controller.get().report(ErrorConverter.from(it).build()) })
    }

    /**
     * The sections of [chooserConfiguration] for [configuration] were loaded by [helper]: they
     * replace the chooser's content, and the screens show them.
     */
    fun onResultsLoaded(
        helper: ConfiguratorHelper,
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        results: ChooserResults
    ) {
        this.helper = helper
        this.chooserConfiguration = chooserConfiguration
        this.configuration = configuration
        data.isUpdating = true
        data.sections = results.sectionData
        data.searchItems = results.searchItems
        data.categorySections.clear()
        // Rebuilt for each load: every category id maps to the sections whose content contains it.
        // For example, ids [3, 7], with section A holding 3 and section B holding 3 and 7, give 3
        // → [A, B] and 7 → [B].
        for (categoryId in results.categoryFilter) {
            data.categorySections[categoryId] = results.sectionData.filter { it.content.findById(categoryId).isPresent }
        }
        // Search is offered only when the results include search items, whatever the sections' own
        // flags say.
        data.flags.searchEnabled = results.searchItems.isNotEmpty()
        data.originalGuidance = chooserConfiguration.guidance
        data.isLoaded = true
        data.preloading = false
        data.isUpdating = false
        // The flags and selection title are refreshed before container screens and then item
        // screens are told the sections are ready.
        updateSections()
        updateSelection()
        for (listener in ArrayList(containerListeners)) listener.onSectionsReady(chooserConfiguration)
        for (listener in ArrayList(itemsListeners)) listener.onItemsReady()
    }

    override fun registerListener(listener: ChooserContainerListener) {
        containerListeners.add(listener)
    }

    override fun unregisterListener(listener: ChooserContainerListener) {
        containerListeners.remove(listener)
    }

    /** The chosen item goes to the configuration, in the locations of the chooser's sections. */
    override fun onItemSelected(item: PartChooserItem) {
        val chooser = chooserConfiguration ?: return
        // The item is applied to the configuration the sections were loaded for, in the locations
        // of every section of the chooser.
        helper?.loadItem(item, chooser.sections, configuration())
        // An item with no text leaves the selection display absent.
        data.currentSelectionDisplay = Optional.fromNullable(item.text())
        forNavigationListeners { it.currentSelectionTitleChanged() }
    }

    override fun onSearchItemSelected(item: SearchItem) {
        data.searchFilter = Optional.of(item.text())
        forNavigationListeners { it.updateButtons() }
    }

    override fun addListener(listener: Any) {
        navigationListeners.add(listener)
        // A navigation screen attached after the sections were loaded shows them once its view exists.
        if (data.isLoaded && listener is ChooserNavigationListener) {
            // Posted to run later on the main thread. The membership check skips a screen that was
            // removed before the post ran.
            AndroidSchedulers.mainThread().scheduleDirect { if (listener in navigationListeners) listener.updateButtons() }
        }
    }

    override fun removeListener(listener: Any) {
        navigationListeners.remove(listener)
    }

    override fun addNavigationListener(listener: ChooserItemsListener) {
        itemsListeners.add(listener)
        // An item screen attached after the sections were loaded shows them once its view exists.
        if (data.isLoaded) AndroidSchedulers.mainThread().scheduleDirect { if (listener in itemsListeners) listener.onItemsReady() }
    }

    override fun removeNavigationListener(listener: ChooserItemsListener) {
        itemsListeners.remove(listener)
    }

    override fun updateSelection() {
        forNavigationListeners { it.currentSelectionTitleChanged() }
    }

    /** The current section's product range and the default navigation item follow the sections. */
    override fun updateSections() {
        // Reads the navigator's current item only once setup has built it. The product-range flag
        // needs a current item whose section is present and has a product range.
        val current = if (navigationReady) data.navigation.current() as NavigationItem? else null
        data.flags.hasProductRange = current != null && current.section.isPresent &&
            current.section.get().productRange.isPresent
        forNavigationListeners {
            it.updateButtons()
            it.productRangeStateChanged()
        }
    }

    /**
     * Item screens redraw their content, and with it the prices.
     */
    override fun updatePrices() {
        for (listener in ArrayList(itemsListeners)) listener.onItemsReady()
    }

    override fun onTabChanged() {
        forNavigationListeners { it.guidanceChanged() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun notifyDataReady() {
        // Only NavigationListener screens hear of the current item; before setup or with no
        // current item, no screen is notified.
        val current = if (navigationReady) data.navigation.current() else null
        if (current != null) {
            for (listener in ArrayList(navigationListeners)) {
                (listener as? NavigationListener<NavigationItem>)?.onItemsReady(current as NavigationItem)
            }
        }
    }

    override fun startLoading() {
        data.animateNextUpdate = true
    }

    override fun refreshProductRangeMenu() {
        updateSections()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onItemDisplayed(item: Any, direction: ViewUtils.Direction) {
        // Called by the navigator, which gets this controller as its ContentSupplier. The move is
        // forwarded to navigation screens, then the flags follow the new current item.
        for (listener in ArrayList(navigationListeners)) {
            (listener as? NavigationListener<NavigationItem>)?.onNavigationChanged(item as NavigationItem, direction)
        }
        updateSections()
    }

    override fun refreshButtons(item: Any) {
        forNavigationListeners { it.updateButtons() }
    }

    override fun updateTitle() {
        forNavigationListeners { it.guidanceChanged() }
    }

    /**
     * Before setup and after unbind, the activity's support fragment manager is used.
     */
    override fun fragmentManager(): FragmentManager? = fragmentManager ?: baseActivity.supportFragmentManager

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when no navigator was built, so a later restore gets a null bundle.
        if (navigationReady) {
            val state = Bundle()
            data.navigation.saveState(state)
            outState.putBundle(convertSavedStateTag(NAVIGATION_KEY), state)
        }
    }

    override fun onRetrieveInstanceState(savedInstanceState: Bundle?) {
        super.onRetrieveInstanceState(savedInstanceState)
        // Read on every restore, even when this controller's state holds no navigation, in which
        // case it becomes null.
        navigationState = savedInstanceState?.getBundle(convertSavedStateTag(NAVIGATION_KEY))
    }

    override fun unbind() {
        // Disposing here keeps a pending load from writing into data and calling screens after
        // unbind.
        loading?.dispose()
        loading = null
        navigationListeners.clear()
        itemsListeners.clear()
        containerListeners.clear()
        fragmentManager = null
        super.unbind()
    }

    private fun forNavigationListeners(action: (ChooserNavigationListener) -> Unit) {
        // Iterates over a copy, so a listener can unregister itself during the callback.
        for (listener in ArrayList(navigationListeners)) {
            if (listener is ChooserNavigationListener) action(listener)
        }
    }

    private companion object {
        /**
         * Package prefix of the navigation factories; it ends with a dot so a simple class name
         * can be appended.
         */
        const val FACTORIES = "com.talrerel.osmose.android.g.chooser.modes."
        const val NAVIGATION_KEY = "ChooserController_NAVIGATION"
    }
}
