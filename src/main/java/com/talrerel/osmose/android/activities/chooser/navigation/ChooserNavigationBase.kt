/*
 * Shows a chooser's navigation area: catalog and product range tabs, a guidance title, the
 * current-selection line, a search panel and a bottom button bar. In onAttach the fragment fetches
 * a ChooserController from the activity, sets it up with the subclass's container id and registers
 * for its callbacks. Those callbacks (guidance, selection title, product range state, buttons)
 * read the controller's ChooserData and animate BaseView widgets. onAttach must run before
 * onCreate and onCreateView, because both dereference chooserController; onDetach unregisters and
 * clears it. The tab state lives in data().flags.productRangeSelected, which only selectTab
 * writes.
 */
package com.talrerel.osmose.android.activities.chooser.navigation

import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.ShadeSearchAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController.ButtonBarManager
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserController.ChooserButtons
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem
import com.talrerel.osmose.android.util.DisplayNames
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelLinearLayout
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem

/**
 * Subclasses supply the product range fragment, the container id, the section-versus-springboard
 * choice and the targeted section number; everything else is shared here.
 */
abstract class ChooserNavigationBase(
    private val controllerInstanceKey: ControllerInstanceKey
) : BaseFragmentKt<ChooserNavigationBase.BaseView>(),
    ChooserNavigationListener,
    NavigationListener<ChooserNavigationItem>,
    NavigationButtonsListener<ChooserNavigationItem> {

    /**
     * Non-null only between onAttach and onDetach; every `!!` on it assumes the fragment is
     * attached.
     */
    private var chooserController: ChooserController? = null
    private var searchAdapter: ShadeSearchAdapter? = null
    /**
     * True only for this instance's first onAttach; it is passed to setup and then flipped, so any
     * later re-attach of the same instance passes false.
     */
    private var isFirstLoad = true

    /**
     * Throws NullPointerException while detached, so callbacks must only use it while the
     * controller is bound.
     */
    protected fun data(): ChooserController.ChooserData = chooserController!!.data

    /**
     * Called from productRangeStateChanged with an item built from the current section and that
     * section's product range; the result is placed under PRODUCT_RANGE_TAG.
     */
    protected abstract fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment

    /**
     * When true, updateButtons always defaults to ALL_ITEMS_WITH_SECTIONS, overriding the
     * springboard and skipping restoration of the current category.
     */
    protected abstract fun useSections(): Boolean

    /**
     * Only matters when useSections() is false. The springboard item then wins unless the current
     * section and category can be restored, and it also suppresses the targeted-section fallback.
     */
    protected abstract fun useSpringboard(): Boolean

    /**
     * onCreateView assigns this id to the inflated container, setup receives it, and bindViews
     * looks the container up by it, so all three must agree.
     */
    @IdRes
    protected abstract fun chooserContainerId(): Int

    /**
     * Compared with each section's sectionNumber in updateButtons; if no section matches, the
     * default falls back to ITEMS_OF_CATEGORY.
     */
    protected abstract fun targetedSection(): Int

    override fun createViewInternal(root: View): BaseView {
        return BaseView(root)
    }

    /**
     * The guidance is a nested Optional, so it is taken only when both the item's section and that
     * section's inner section are present; any other case clears it.
     */
    override fun onNavigationChanged(newItem: ChooserNavigationItem, direction: ViewUtils.Direction?) {
        if (newItem.section.isPresent) {
            var guidanceForSection = Optional.absent<String>()
            if (newItem.section.get().section.isPresent) {
                guidanceForSection = newItem.section.get().section.get().guidance
            }
            chooserController!!.guidance = guidanceForSection
            return
        }
        chooserController!!.guidance = Optional.absent()
    }

    /**
     * Fades in whichever container matches the selected tab, delayed so the new items can appear
     * first.
     */
    override fun onItemsReady(currentItem: ChooserNavigationItem) {
        withViewOnUiThread {
            animateCurrentTab(true, ViewUtils.AnimationMode.PUSH_DELAYED)
        }
    }

    /**
     * The order matters: setup runs before the listener is added, and isFirstLoad is cleared only
     * after setup has consumed it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Controller.configurator().addListener(this)
        // The cast throws ClassCastException if the key resolves to another controller type.
        chooserController = activityInterface().getController(controllerInstanceKey) as ChooserController
        chooserController!!.setup(chooserContainerId(), childFragmentManager, isFirstLoad)
        isFirstLoad = false
        chooserController!!.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on onAttach having already bound chooserController; the controller doubles as the
        // adapter's listener.
        searchAdapter = ShadeSearchAdapter(this, chooserController as ShadeSearchAdapter.Listener?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The controller is prepared before inflation, so it is ready when attachView binds the
        // views that read its data.
        chooserController!!.prepare()
        val view = inflater.inflate(R.layout.fragment_part_chooser_navigation, container, false)

        // The navigation container takes the id the chooser controller was set up with
        view.findViewById<View>(R.id.fragment_part_chooser_navigation_container).id = chooserContainerId()

        // The view starts on the catalog tab with the top buttons hidden. If the product range tab
        // was flagged, selectCatalogTab triggers onTabChanged.
        attachView(view, savedInstanceState)
        withViewOnUiThread {
            selectCatalogTab()
            buttonsContainer.visibility = View.GONE
        }

        return view
    }

    override fun onDetach() {
        // Unregistering from both the configurator and the controller mirrors onAttach; the null
        // check covers a detach when the controller was never bound.
        Controller.configurator().removeListener(this)

        if (chooserController != null) {
            chooserController!!.removeListener(this)
        }
        chooserController = null
        super.onDetach()
    }

    /**
     * Without a view this falls back to super. Otherwise an open search is closed first, then the
     * product range tab returns to the catalog. Only when neither applies does the navigation go
     * back one screen; at its root the press is not handled.
     */
    override fun onBackPressed(): Boolean {
        return withViewOrElse({ super.onBackPressed() }) {
            var handled = true
            if (data().flags.searchVisible) {
                displaySearch(false, false)
            } else if (data().flags.productRangeSelected) {
                selectCatalogTab()
            } else {
                // At the root of the navigation stack goBack reports false, and that value becomes
                // the result.
                handled = chooserController!!.data.navigation.goBack()
            }
            handled
        }
    }

    /**
     * Nothing refreshes while data().isUpdating. The two refreshables are independent, so both may
     * fire, and a selection refresh always updates the selection before the sections.
     */
    override fun refreshContent(vararg refreshables: Refreshable) {
        super.refreshContent(*refreshables)

        if (!data().isUpdating) {
            if (BaseActivity.BaseActivityHelpers.hasRefreshable(Refreshable.PART_CHOOSER_SELECTION, *refreshables)) {
                chooserController!!.updateSelection()
                chooserController!!.updateSections()
            }
            if (BaseActivity.BaseActivityHelpers.hasRefreshable(Refreshable.PRICE_CONFIGURABLE, *refreshables)) {
                chooserController!!.updatePrices()
            }
        }
    }

    /**
     * Only the first corner flag can be true; the other three are always passed false. The radius
     * comes from button_rounded_radius.
     */
    private fun setButtonDecoration(button: View, isFirstOfLine: Boolean) {
        ViewUtils.setCornerRadii(
            button,
            resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(),
            isFirstOfLine,
            false,
            false,
            false
        )
    }

    /**
     * The title is the section guidance, or else the original guidance, then a newline and the
     * shortened category name. For example, guidance "Pick" and category "Oak" give "Pick"
     * followed by a newline and the shortened form of "Oak". An empty result means absent, and the
     * title fades out.
     */
    override fun guidanceChanged() {
        withViewOnUiThread {
            val chooserData = data()
            val context = this.context
            val chooserTitle: Optional<String>
            // When the resource flag is off, the title is always absent.
            if (!context.resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                chooserTitle = Optional.absent()
            } else {
                // Without a navigation or a current item, only the original guidance is used, and
                // no category is appended.
                val currentItem = if (chooserData.navigation == null) null else chooserData.navigation.current() as ChooserNavigationItem?
                val guidance = StringBuilder(20)
                if (currentItem == null) {
                    guidance.append(chooserData.originalGuidance.or(""))
                } else {
                    when (currentItem.type) {
                        ChooserNavigationItem.ContentType.ITEMS_OF_CATEGORY,
                        ChooserNavigationItem.ContentType.CATEGORIES_OF_SECTION -> {
                            // Section guidance applies only to category-listing content types;
                            // every other type goes straight to the original-guidance fallback.
                            if (chooserData.sectionGuidance.isPresent) {
                                guidance.append(chooserData.sectionGuidance.get())
                            }
                        }
                        else -> {
                        }
                    }
                    // Fall back on the original guidance when the section has none
                    if (guidance.isEmpty()) {
                        if (chooserData.originalGuidance.isPresent) {
                            guidance.append(chooserData.originalGuidance.get())
                        }
                    }

                    // The category source depends on the tab: on the product range tab it is the
                    // section's product range, otherwise it is the item's own category.
                    val currentCategory = if (chooserData.flags.productRangeSelected) {
                        if (currentItem.section.isPresent) currentItem.section.get().productRange else Optional.absent()
                    } else {
                        currentItem.category
                    }
                    // A present category with an empty name adds nothing, and then no newline is
                    // added either.
                    if (currentCategory.isPresent && currentCategory.get().name.isNotEmpty()) {
                        if (guidance.isNotEmpty()) {
                            guidance.append('\n')
                        }
                        guidance.append(DisplayNames.shortenName(context, currentCategory.get().name, null))
                    }
                }
                chooserTitle = Optional.fromNullable(if (guidance.isNotEmpty()) guidance.toString() else null)
            }

            // When the title is absent only the container fades out, and the old text stays in the
            // view.
            ViewUtils.AnimationBuilder.of(
                topTextViewContainer,
                if (chooserTitle.isPresent) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
            ).start()
            if (chooserTitle.isPresent) {
                ViewUtils.setTextAnimatedFromHidden(topTextView, chooserTitle.orNull())
            }
        }
    }

    /**
     * Same pattern as the guidance title: the fade follows presence, and the text changes only
     * when a value is present.
     */
    override fun currentSelectionTitleChanged() {
        withViewOnUiThread {
            val currentSelectionTitle = data().currentSelectionDisplay
            ViewUtils.AnimationBuilder.of(
                currentSelection,
                if (currentSelectionTitle.isPresent) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
            ).start()
            if (currentSelectionTitle.isPresent) {
                ViewUtils.setTextAnimatedFromHidden(currentSelection, currentSelectionTitle.orNull())
            }
        }
    }

    /**
     * When a product range exists, its fragment replaces any earlier one under the same tag.
     * Otherwise that fragment is removed and the catalog tab is forced. The tab strip expands or
     * collapses to match either way.
     */
    override fun productRangeStateChanged() {
        withView {
            if (data().flags.hasProductRange) {
                // Requires the current item to have a section, and that section to have a product
                // range; Guava's get throws IllegalStateException on an absent value.
                val section = (data().navigation.current() as ChooserNavigationItem).section.get()
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_part_chooser_product_range_container,
                        productRangeFragment(ChooserNavigationItem(section, section.productRange.get())),
                        PRODUCT_RANGE_TAG
                    )
                    .commit()
                // A resource switch auto-opens the product range tab, but only when it is not
                // already selected, so no repeated onTabChanged fires.
                if (resources.getBoolean(R.bool.open_product_range_first) && !data().flags.productRangeSelected) {
                    selectProductRangeTab()
                }
            } else {
                val fragment = childFragmentManager.findFragmentByTag(PRODUCT_RANGE_TAG)
                if (fragment != null) {
                    childFragmentManager.beginTransaction().remove(fragment).commit()
                }
                if (data().flags.productRangeSelected) {
                    selectCatalogTab()
                }
            }

            ViewUtils.AnimationBuilder.of(
                tabsContainer,
                if (data().flags.hasProductRange) ViewUtils.AnimationType.EXPAND_HEIGHT else ViewUtils.AnimationType.COLLAPSE_HEIGHT
            ).start()
        }
    }

    /**
     * Resets the toolbar, refreshes search items, then picks a default navigation item and applies
     * it to the navigation stack.
     */
    override fun updateButtons() {
        withView {
            initToolbar(false)
            // Search items are always rebuilt when search is enabled, but the adapter receives
            // them only when a search filter is present.
            if (data().flags.searchEnabled) {
                val searchItems = Lists.newArrayListWithCapacity<SearchItem>(data().searchItems.size)
                for (item in data().searchItems) {
                    searchItems.add(searchAdapter!!.createItem(item))
                }

                if (chooserController!!.data.searchFilter.isPresent) {
                    searchAdapter!!.setItems(searchItems, chooserController!!.data.searchFilter.get())
                }
            }

            var defaultNavigationItem: ChooserNavigationItem? = null
            if (useSpringboard()) {
                defaultNavigationItem = ChooserNavigationItem(ChooserNavigationItem.ContentType.SPRINGBOARD_ITEMS)
            }
            var existingState = false
            if (useSections()) {
                defaultNavigationItem = ChooserNavigationItem(ChooserNavigationItem.ContentType.ALL_ITEMS_WITH_SECTIONS)
            } else {
                val current = data().navigation.current() as ChooserNavigationItem?
                if (current != null && current.section.isPresent) {
                    // indexOf uses equals, so -1 means the current section is no longer in the
                    // list, and then no restore happens.
                    val section = data().sections.indexOf(current.section.get())
                    if (section >= 0) {
                        val chooserCategorySection = data().sections[section]
                        if (current.categoryId.isPresent) {
                            // Restoration needs the same section and a category id that its
                            // content still contains; only then is existingState set.
                            val optional = chooserCategorySection.content.findById(current.categoryId.get())
                            if (optional.isPresent) {
                                defaultNavigationItem = ChooserNavigationItem(chooserCategorySection, optional.get())
                                existingState = true
                            }
                        }
                    }
                }

                if (defaultNavigationItem == null) {
                    if (data().sections.size != 0) {
                        // The loop never breaks, so the last matching section wins; for example,
                        // sections numbered 1, 2, 2 with target 2 pick the third.
                        for (section in data().sections) {
                            if (section.section.isPresent && section.section.get().sectionNumber == targetedSection()) {
                                defaultNavigationItem = ChooserNavigationItem(section, section.content)
                            }
                        }

                        if (defaultNavigationItem == null) {
                            defaultNavigationItem = ChooserNavigationItem(ChooserNavigationItem.ContentType.ITEMS_OF_CATEGORY)
                        }
                    } else {
                        // With no sections at all, the default falls back to showing every item
                        // grouped by section.
                        defaultNavigationItem = ChooserNavigationItem(ChooserNavigationItem.ContentType.ALL_ITEMS_WITH_SECTIONS)
                    }
                }
            }

            // The pending flag is cleared before navigating, so listeners reached through navigate
            // or replaceCurrent already see it as false.
            data().isNavigationPending = false
            // A restored state is pushed with navigate, and only if it differs from the current
            // item. A single-item stack has its item replaced only when it differs. A deeper stack
            // always replaces its top item.
            if (existingState) {
                if (data().navigation.current() != defaultNavigationItem) {
                    data().navigation.navigate(defaultNavigationItem)
                }
            } else if (data().navigation.items.size == 1) {
                if (data().navigation.current() != defaultNavigationItem) {
                    data().navigation.replaceCurrent(defaultNavigationItem)
                }
            } else {
                data().navigation.replaceCurrent(defaultNavigationItem)
            }
        }
    }

    /**
     * Both hooks are deliberately inert here: no state is reloaded, and a search reload reports
     * false.
     */
    override fun reloadOldState() {} // Do nothing
    override fun reloadSearch(): Boolean = false

    /**
     * The count label is shown as the apply button's text.
     */
    override fun setSearchCountLabel(searchCountLabel: String) {
        withViewOnUiThread {
            searchApplyBtn.text = searchCountLabel
        }
    }

    /**
     * The argument is inverted: with viewInitialization true, the buttons are hidden and disabled;
     * updateButtons passes false, which shows and enables them. Only the rotate toggle gets the
     * rounded corner.
     */
    private fun initToolbar(viewInitialization: Boolean) {
        withViewOnUiThread {
            setButtonDecoration(toggleRotate, true)
            initButton(toggleRotate, !viewInitialization)
            initButton(toggleOpacity, !viewInitialization)
        }
    }

    /**
     * The search panel and the top buttons swap visibility, the tabs collapse while search shows,
     * and the current tab hides. Initialization makes the swap instant, but the tab strip always
     * uses its default mode.
     */
    private fun displaySearch(displaySearch: Boolean, isInitialization: Boolean) {
        withViewOnUiThread {
            val animationType =
                if (isInitialization) ViewUtils.AnimationMode.INSTANT else ViewUtils.AnimationMode.PUSH_DELAYED
            ViewUtils.AnimationBuilder.of(
                searchPanel,
                if (displaySearch) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
            ).setMode(animationType).start()
            ViewUtils.AnimationBuilder.of(
                buttonsContainer,
                if (displaySearch) ViewUtils.AnimationType.FADE_OUT else ViewUtils.AnimationType.FADE_IN
            ).setMode(animationType).start()
            ViewUtils.AnimationBuilder.of(
                tabsContainer,
                if (displaySearch) ViewUtils.AnimationType.COLLAPSE_HEIGHT else ViewUtils.AnimationType.EXPAND_HEIGHT
            ).start()
            animateCurrentTab(!displaySearch, animationType)
        }
    }

    /**
     * The fade is always instant, and isEnabled follows the visibility so hidden buttons cannot be
     * tapped; a null button throws at the `!!`.
     */
    private fun initButton(button: View?, displayed: Boolean) {
        ViewUtils.AnimationBuilder.of(
            button,
            if (displayed) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
        )
            .setMode(ViewUtils.AnimationMode.INSTANT)
            .start()

        button!!.isEnabled = displayed
    }

    private fun addIconButton(
        inflater: LayoutInflater,
        parent: ViewGroup,
        isFirstOfLine: Boolean,
        isLastOfLine: Boolean,
        type: ChooserButtons
    ): View {
        // Inflated with attachToRoot false, then added by hand, so its layoutParams are the
        // LinearLayout params adjusted below.
        val imageButton = inflater.inflate(
            R.layout.item_bottom_menu_icon,
            parent,
            false
        ) as TalrerelImageButton
        parent.addView(imageButton)

        val layoutParams = imageButton.layoutParams as LinearLayout.LayoutParams
        // A 3dp negative right margin overlaps the next button, except on the last button of a
        // line.
        layoutParams.rightMargin = if (isLastOfLine) 0 else -ResourceUtils.dpToPx(context!!, 3)
        setButtonDecoration(imageButton, isFirstOfLine)
        // Only SEARCH has an icon; any other type throws IllegalArgumentException after the button
        // has already been added to the parent.
        when (type) {
            ChooserButtons.SEARCH -> {
                imageButton.setImageResource(R.drawable.ic_action_search)
            }
            else -> throw IllegalArgumentException("Unsupported button type : " + type.toString())
        }
        return imageButton
    }

    /**
     * An inner class, so its tab logic reads the outer data() and chooserController directly.
     */
    inner class BaseView(root: View) : FragmentViewContent(root) {
        internal lateinit var topTextViewContainer: TalrerelLinearLayout
        internal lateinit var topTextView: TalrerelTextView
        internal lateinit var currentSelection: TalrerelTextView
        internal lateinit var buttonsContainer: LinearLayout

        private lateinit var navigationContainer: View
        private lateinit var productRangeContainer: View

        internal lateinit var tabsContainer: View
        private lateinit var catalogTabSelector: View
        internal lateinit var catalogTab: View
        private lateinit var productRangeTabSelector: View
        internal lateinit var productRangeTab: View

        internal lateinit var bottomButtons: ButtonBarManager
        internal lateinit var toggleRotate: View
        internal lateinit var toggleOpacity: View
        internal lateinit var searchPanel: View
        internal lateinit var searchRecycler: RecyclerView
        internal lateinit var searchApplyBtn: TextView
        internal lateinit var searchResetBtn: View

        override fun bindViews(savedState: Bundle?) {
            topTextViewContainer = root.findViewById(R.id.fragment_part_chooser_toptext_container)
            topTextView = root.findViewById(R.id.fragment_part_chooser_toptext)
            currentSelection = root.findViewById(R.id.fragment_part_chooser_top_selection)

            tabsContainer = root.findViewById(R.id.fragment_part_chooser_tabs)
            catalogTab = root.findViewById(R.id.fragment_part_chooser_tabs_catalog)
            catalogTabSelector = root.findViewById(R.id.fragment_part_chooser_tabs_catalog_selector)

            productRangeTab = root.findViewById(R.id.fragment_part_chooser_tabs_product_range)
            productRangeTabSelector = root.findViewById(R.id.fragment_part_chooser_tabs_product_range_selector)

            buttonsContainer = root.findViewById(R.id.fragment_part_chooser_content_top_buttons)
            toggleRotate = root.findViewById(R.id.fragment_part_chooser_rotate)
            toggleOpacity = root.findViewById(R.id.fragment_part_chooser_opacity)
            searchPanel = root.findViewById(R.id.fragment_part_chooser_search)
            searchRecycler = root.findViewById(R.id.fragment_part_chooser_search_recycler)
            searchApplyBtn = root.findViewById(R.id.fragment_part_chooser_search_apply)
            searchResetBtn = root.findViewById(R.id.fragment_part_chooser_search_reset)

            // Containers
            navigationContainer = root.findViewById(chooserContainerId())
            productRangeContainer = root.findViewById(R.id.fragment_part_chooser_product_range_container)

            // Buttons
            val buttons: MutableMap<Any, View> =
                Maps.newHashMap<Any, View>()
            val buttonContainer =
                root.findViewById<View>(R.id.fragment_part_chooser_content_bottom_buttons) as LinearLayout
            // Of the six weight units, the back button takes 2 and the spacer 3.
            buttonContainer.weightSum = 6.0f

            val backButton = buttonContainer.findViewById<View>(R.id.fragment_part_chooser_content_back_button)
            val lp: LinearLayout.LayoutParams = backButton.getLayoutParams() as LinearLayout.LayoutParams
            lp.weight = 2.0f
            buttons.put(ChooserButtons.BACK, backButton)

            // The search button is passed as both first and last of its line, so it gets the
            // rounded corner and no negative margin.
            buttons.put(
                ChooserButtons.SEARCH,
                addIconButton(
                    LayoutInflater.from(buttonContainer.context),
                    buttonContainer,
                    true,
                    true,
                    ChooserButtons.SEARCH
                )
            )

            val spacer = buttonContainer.findViewById<View>(R.id.fragment_part_chooser_search_spacer)

            val spacerLp: LinearLayout.LayoutParams = spacer.getLayoutParams() as LinearLayout.LayoutParams
            spacerLp.weight = 3.0f

            // The manager receives the buttons keyed by ChooserButtons, along with its slide
            // animations.
            bottomButtons = ButtonBarManager(
                buttonContainer,
                ViewUtils.AnimationType.SLIDE_IN_Y,
                ViewUtils.AnimationType.SLIDE_DOWN,
                buttons
            )
        }

        internal fun selectCatalogTab() {
            selectTab(true)
        }

        internal fun selectProductRangeTab() {
            selectTab(false)
        }

        /**
         * The catalog and product range widgets are always set opposite to each other.
         * onTabChanged fires only when the flag actually flips, so selecting the catalog twice
         * calls it at most once.
         */
        private fun selectTab(selectCatalog: Boolean) {
            catalogTab.isActivated = selectCatalog
            catalogTabSelector.isActivated = selectCatalog
            ViewUtils.AnimationBuilder.of(
                navigationContainer,
                if (selectCatalog) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
            ).start()

            productRangeTab.isActivated = !selectCatalog
            productRangeTabSelector.isActivated = !selectCatalog
            ViewUtils.AnimationBuilder.of(
                productRangeContainer,
                if (selectCatalog) ViewUtils.AnimationType.FADE_OUT else ViewUtils.AnimationType.FADE_IN
            ).start()

            val wasProductRangeSelection = data().flags.productRangeSelected
            data().flags.productRangeSelected = !selectCatalog
            if (wasProductRangeSelection != data().flags.productRangeSelected) {
                chooserController!!.onTabChanged()
            }
        }

        /**
         * The container is chosen from the current flag, so it must be called after any tab change
         * for the right view to animate.
         */
        internal fun animateCurrentTab(visible: Boolean, animationType: ViewUtils.AnimationMode) {
            val view = if (data().flags.productRangeSelected) productRangeContainer else navigationContainer
            ViewUtils.AnimationBuilder.of(
                view,
                if (visible) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
            )
                .setMode(animationType)
                .start()
        }
    }

    companion object Companion {
        /**
         * Shared by the replace and the lookup in productRangeStateChanged, so the product range
         * fragment can be found for removal.
         */
        const val PRODUCT_RANGE_TAG = "PartChooserProductRangeFragmentTag"
    }

}
