package com.talrerel.osmose.android.activities.home

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.catalog.FragmentFactory
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.interfaces.controllers.HomeListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.popup.ItemPopup
import com.talrerel.osmose.android.util.views.InteractiveImageViewInterface
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.Homepage
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * The home screen: the slides (trends, then home pages) in a pager, one [SlideTrendFragment] a
 * slide, the shortcuts of the home page shown, the primary and secondary buttons with the panels
 * they open (a catalog screen, or the grid of slides), and the details of the point of
 * information selected on a slide photo. It shows what the [HomeController] holds and is told of
 * its changes as a [HomeListener]; it is also one of the controller's interactive images, so a
 * point selected on a slide reaches it.
 */
class HomeFragment : BaseFragmentKt<HomeFragmentView>(), HomeListener, InteractiveImageViewInterface,
    ItemPopup.PopupListener {

    internal var controller: HomeController? = null

    /** The point of information whose details are shown (absent: none). */
    internal var poi: Optional<PhotoPointOfInformation> = Optional.absent()

    /** The furnitures of the points of information loaded so far. */
    private val furnitures = ArrayList<Furniture>()

    /** The furnitures asked for once: one the data layer does not hold is not asked for again. */
    private val requestedFurnitures = HashSet<Long>()

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            val slides = controller?.data()?.slides ?: return
            if (position < slides.size && slides[position] != controller!!.data().slide) {
                controller!!.setSlideSelection(
                    this@HomeFragment, slides[position], HomeSlideGridFragment.HomeSlideSelectionType.SCROLL
                )
                showShortcuts()
            }
        }
    }

    // region Life cycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = callbacks().getController(ControllerInstanceKey.HOME) as HomeController
        controller!!.initAndAttach(this)
        controller!!.attachInteractiveImage(this)
    }

    override fun onDetach() {
        controller?.detachListener(this)
        controller = null
        super.onDetach()
    }

    override fun createViewInternal(root: View): HomeFragmentView = HomeFragmentView(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        attachView(view, savedInstanceState)
        withView {
            pager.adapter = SlidesAdapter(childFragmentManager)
            pager.addOnPageChangeListener(pageListener)
            buttons.primaryButton!!.setOnClickListener { onPrimaryClicked() }
            buttons.secondaryButton!!.setOnClickListener { onSecondaryClicked() }
            buttons.dim!!.setOnClickListener { closePanels() }
            searchButton.setOnClickListener {
                callbacks().onNavigationItemSelected(NavigationItem.findByType(NavigationItem.Type.SEARCH))
            }
            // A panel open when the view was saved is shown again at once.
            when (buttons.navigationState) {
                HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY -> {
                    buttons.showPrimaryView(ViewUtils.AnimationMode.INSTANT)
                    buttons.setDimVisibility(true, ViewUtils.AnimationMode.INSTANT)
                }
                HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY -> {
                    buttons.showSecondaryView(ViewUtils.AnimationMode.INSTANT)
                    buttons.setDimVisibility(true, ViewUtils.AnimationMode.INSTANT)
                }
                else -> {}
            }
        }
        showButtons()
        showSlides()
        return view
    }

    override fun onStart() {
        super.onStart()
        withView(StartAnimation)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        withView(SaveState(outState))
    }

    override fun onBackPressed(): Boolean = withView(FalseSupplier) { _ ->
        when {
            buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.ANIMATE) -> true
            poi.isPresent -> {
                controller?.updatePoi(Optional.absent(), Optional.absent())
                true
            }
            else -> false
        }
    }

    // endregion

    // region Slides

    private inner class SlidesAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        override fun getCount(): Int = controller?.data()?.slides?.size ?: 0

        override fun getItem(position: Int): Fragment {
            val fragment = SlideTrendFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(SlideTrendFragment.INTERACTIVE_PHOTO_KEY, controller!!.data().slides[position])
            }
            return fragment
        }

        // The slides are replaced as a whole when loaded, so every page is built again.
        override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
    }

    /** Shows the loaded slides, the selected one first; the default background when there is none. */
    private fun showSlides() {
        val data = controller?.data() ?: return
        withView(ToggleBackground(data.slides.isEmpty()))
        withView { pager.adapter?.notifyDataSetChanged() }
        showSelectedSlide()
    }

    /** Moves the pager to the selected slide and shows its shortcuts. */
    private fun showSelectedSlide() {
        val data = controller?.data() ?: return
        withView {
            val index = data.slides.indexOf(data.slide)
            if (index >= 0 && pager.currentItem != index) {
                pager.currentItem = index
            }
        }
        showShortcuts()
    }

    /** One button a shortcut of the home page shown. */
    private fun showShortcuts() = withView {
        val container = root.findViewById<LinearLayout>(R.id.fragment_home_shortcuts)
        container.removeAllViews()
        val slide = controller?.data()?.slide as? Homepage ?: return@withView
        for (shortcut in slide.shortcuts()) {
            val button = TalrerelButton(container.context)
            button.text = getString(labelOf(shortcut.type()))
            button.setOnClickListener { controller?.onHomeShortcutClicked(shortcut) }
            container.addView(button)
        }
    }

    private fun labelOf(type: HomePageShortcut.ShortcutType): Int = when (type) {
        HomePageShortcut.ShortcutType.FURNITURE -> R.string.home_shortcut_furniture
        HomePageShortcut.ShortcutType.CATEGORY,
        HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY -> R.string.home_shortcut_category
        HomePageShortcut.ShortcutType.NEXT_PAGE -> R.string.home_shortcut_next_page
        HomePageShortcut.ShortcutType.WHITEPAGE -> R.string.home_shortcut_whitepage
        HomePageShortcut.ShortcutType.AR -> R.string.home_shortcut_ar
        HomePageShortcut.ShortcutType.QR_CODES -> R.string.home_shortcut_qr_codes
    }

    // endregion

    // region Buttons and their panels

    /** Each button shows its binding's label, and is hidden when its binding opens nothing. */
    private fun showButtons() {
        val data = controller?.data() ?: return
        withView {
            showButton(buttons.primaryButton!!, data.primaryBinding)
            showButton(buttons.secondaryButton!!, data.secondaryBinding)
        }
    }

    private fun showButton(button: TalrerelButton, binding: HomeController.ButtonBinding) {
        button.visibility = if (binding.type == HomeController.ButtonType.NONE) View.GONE else View.VISIBLE
        button.text = binding.label
    }

    private fun onPrimaryClicked() = withView {
        val wasShown = buttons.navigationState == HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY
        buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.ANIMATE)
        if (!wasShown && openPanel(R.id.fragment_home_primary_container, PRIMARY_PANEL_TAG) { primaryPanel() }) {
            buttons.showPrimaryView(ViewUtils.AnimationMode.ANIMATE)
            buttons.setDimVisibility(true, ViewUtils.AnimationMode.ANIMATE)
            buttons.navigationState = HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY
        }
    }

    private fun onSecondaryClicked() = withView {
        val wasShown = buttons.navigationState == HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY
        buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.ANIMATE)
        if (!wasShown && openPanel(R.id.fragment_home_secondary_container, SECONDARY_PANEL_TAG) { secondaryPanel() }) {
            buttons.showSecondaryView(ViewUtils.AnimationMode.ANIMATE)
            buttons.setDimVisibility(true, ViewUtils.AnimationMode.ANIMATE)
            buttons.navigationState = HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY
        }
    }

    private fun closePanels() = withView { buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.ANIMATE) }

    /** Puts the panel's content in [containerId] unless it is there; false when it has none. */
    private fun openPanel(containerId: Int, tag: String, content: () -> Fragment?): Boolean {
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            return true
        }
        val fragment = content() ?: return false
        childFragmentManager.beginTransaction().replace(containerId, fragment, tag).commitNow()
        return true
    }

    private fun primaryPanel(): Fragment? =
        catalogPanel(ControllerInstanceKey.CATALOG_IN_HOME_PRIMARY, controller?.data()?.primaryBinding)

    private fun secondaryPanel(): Fragment? {
        val binding = controller?.data()?.secondaryBinding ?: return null
        if (binding.type == HomeController.ButtonType.SLIDES) {
            return HomeSlideGridFragment()
        }
        return catalogPanel(ControllerInstanceKey.CATALOG_IN_HOME_SECONDARY, binding)
    }

    /**
     * The catalog screens of [key], opened on what [binding] names, with room left under them for
     * the buttons; null when the binding opens no catalog screen.
     */
    private fun catalogPanel(key: ControllerInstanceKey, binding: HomeController.ButtonBinding?): Fragment? {
        val item = binding?.let { catalogItemOf(it) } ?: return null
        val padding = withView({ 0 }) { _ -> buttons.height() }
        return FragmentFactory.newInstance(padding, key, item)
    }

    /** The catalog screen a button opens. */
    private fun catalogItemOf(binding: HomeController.ButtonBinding): CatalogItem? {
        val company = ParametricModelProvider.get().companyOf(binding.catalog)
        val category = Optional.fromNullable(binding.category)
        return when (binding.type) {
            HomeController.ButtonType.SPRINGBOARD ->
                CatalogItem(binding.catalog, company, category, CatalogItem.CatalogItemType.SPRINGBOARD)
            HomeController.ButtonType.BOUND_CATEGORY, HomeController.ButtonType.MAIN_CATEGORIES ->
                CatalogItem(binding.catalog, company, category, CatalogItem.CatalogItemType.DIRECT_CHILDREN)
            HomeController.ButtonType.CATALOGS ->
                CatalogItem(null, null, CatalogItem.CatalogItemType.CATALOGS)
            else -> null
        }
    }

    // endregion

    // region Point of information

    override fun onPoiSelected(poi: Optional<PhotoPointOfInformation>) {
        this.poi = poi
        loadCurrentFurniture()
    }

    /**
     * Shows the details of the selected point's furniture, loading it first when it is not loaded
     * yet; hides them when no point is selected or its furniture can't be had.
     */
    internal fun loadCurrentFurniture() {
        if (!poi.isPresent) {
            withView(ClearPoi)
            return
        }
        val furnitureId = poi.get().furnitureId
        val furniture = furnitures.firstOrNull { it.id() == furnitureId }
        when {
            furniture != null -> withView {
                details.show(this@HomeFragment, ItemPopup.FurnitureDetails(furniture), ViewUtils.AnimationMode.ANIMATE)
            }
            requestedFurnitures.add(furnitureId) ->
                subscriptions.setSubscription(FURNITURES_SUBSCRIPTION, LoadFurnituresSubscription(this, furnitures, poi))
            else -> withView(ClearPoi)
        }
    }

    override fun onInfosRequested(details: ItemPopup.ItemDetails) {
        controller?.displayFurnitureDatasheet((details as ItemPopup.FurnitureDetails).furniture)
    }

    override fun onVisualizeRequested(details: ItemPopup.ItemDetails) {
        controller?.visualizeFurniture((details as ItemPopup.FurnitureDetails).furniture)
    }

    override fun onCloseRequested() {
        controller?.updatePoi(Optional.absent(), Optional.absent())
    }

    // endregion

    // region HomeListener

    override fun onDataLoaded() = showSlides()

    override fun onSlideSelectionChanged(type: HomeSlideGridFragment.HomeSlideSelectionType) {
        if (type == HomeSlideGridFragment.HomeSlideSelectionType.CLICK) {
            closePanels()
        }
        showSelectedSlide()
    }

    override fun onPoiUpdated() {
        closePanels()
        withView(ResetNavigation)
    }

    override fun onNextPage() = withView { pager.onNextClicked() }

    // endregion

    private companion object {
        const val PRIMARY_PANEL_TAG = "HomeFragmentPrimaryPanel"
        const val SECONDARY_PANEL_TAG = "HomeFragmentSecondaryPanel"
        const val FURNITURES_SUBSCRIPTION = "HomeFragmentFurnitures"
    }
}
