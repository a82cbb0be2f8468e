package com.talrerel.osmose.android.interfaces.controllers

import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.f.selection.ItemSelectionListener
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem

/**
 * The controller of one chooser (shades, themes or accessories of the configurator): it holds the
 * chooser's sections and navigation ([ChooserData]), tells the navigation screen
 * ([ChooserNavigationListener]) and the item screens ([ChooserItemsListener]) what changed, and
 * applies the items chosen ([onItemSelected]) to the configuration.
 */
interface ChooserController : BaseController, ContentSupplier, CatalogNavigator.FragmentManagerProvider,
    ItemSelectionListener {

    /** The buttons of a chooser's bottom bar. */
    enum class ChooserButtons {
        BACK,
        SEARCH
    }

    /** The state of the chooser's screen. */
    class Flags {
        /** The search panel is open. */
        var searchVisible = false
        /** The chooser offers a search (its items have search items). */
        var searchEnabled = false
        /** The current section has a product range, shown in its own tab. */
        var hasProductRange = false
        /** The product range tab is selected (else the catalogue tab). */
        var productRangeSelected = false
    }

    /** What a chooser shows: sections, the navigation through them, the selection and guidance. */
    class ChooserData {
        val flags = Flags()
        /** The navigation through the sections and categories, built by [setup]. */
        lateinit var navigation: CatalogNavigator
        /** The sections of the chooser, in display order. */
        var sections: List<ChooserSectionData> = emptyList()
        /** The sections holding each category id, for a chooser filtered on categories. */
        val categorySections: MutableMap<Long, List<ChooserSectionData>> = LinkedHashMap()
        var searchItems: List<SearchItem> = emptyList()
        var searchFilter: Optional<String> = Optional.absent()
        /** True while the controller replaces the sections: nothing is refreshed then. */
        var isUpdating = false
        /** The sections are loaded. */
        var isLoaded = false
        /** The navigation waits for the sections to pick its default item. */
        var isNavigationPending = true
        /** The next item update is delayed by an opening animation. */
        var animateNextUpdate = true
        /** The guidance of the chooser's configuration, and that of the current section. */
        var originalGuidance: Optional<String> = Optional.absent()
        var sectionGuidance: Optional<String> = Optional.absent()
        /** The name of the item selected now, shown at the top. */
        var currentSelectionDisplay: Optional<String> = Optional.absent()
        /** The options of the items shown. */
        var optionables: List<Optionable> = emptyList()

        /** The container is opening the chooser: its content is on the way. */
        var preloading = false

        /** Forgets the item shown as selected and the search filter (another tab is shown). */
        fun clearSelection() {
            currentSelectionDisplay = Optional.absent()
            searchFilter = Optional.absent()
        }

        fun hasCategory(categoryId: Optional<Long>): Boolean =
            categoryId.isPresent && categorySections.containsKey(categoryId.get())
    }

    val data: ChooserData

    /** The configuration the chooser works on. */
    fun configuration(): Configuration

    /** The guidance of the section shown; absent when it has none. */
    var guidance: Optional<String>

    /** True when the chooser shows only the sections of some categories. */
    val isCategoryFiltered: Boolean

    /** Builds the navigation in [containerId] of [fragmentManager]; a first load starts it anew. */
    fun setup(@IdRes containerId: Int, fragmentManager: FragmentManager, isFirstLoad: Boolean)

    /** Loads the sections when they are not loaded yet. */
    fun prepare()

    /** The chooser's content: its sections, selection and loading state. */
    fun partContent(): ChooserData = data

    /** Adds the container told when the sections are loaded. */
    fun registerListener(listener: ChooserContainerListener)

    fun unregisterListener(listener: ChooserContainerListener)

    /** Loads the chooser's sections and items for the part [info] targets (through the configurator's helper). */
    fun loadPart(info: com.talrerel.osmose.core.configurator.ConfiguratorHelper.PartLoadingInfo)

    /** Adds a navigation screen ([ChooserNavigationListener], [NavigationListener]). */
    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    fun addNavigationListener(listener: ChooserItemsListener)

    fun removeNavigationListener(listener: ChooserItemsListener)

    fun updateSelection()

    fun updateSections()

    fun updatePrices()

    /** The catalogue or product range tab was selected. */
    fun onTabChanged()

    /** The items of a screen are bound to their adapter. */
    fun notifyDataReady()

    fun startLoading()

    fun refreshProductRangeMenu()
}
