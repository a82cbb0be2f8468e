/*
 * A base fragment for chooser screens: it lists sections and categories and passes them to a
 * subclass that fills its own adapter. On attach it registers with the configurator and gets a
 * ChooserController from the activity by key. On create it reads the navigation item from its
 * arguments. It then inflates a shared layout and sets its bottom space and side margins. When
 * items are ready it filters sections by the navigation item's section and category, gathers their
 * optionables, and runs the block returned by prepareItems after a delay counted from creation.
 * chooserController exists only between onAttach and onDetach, and data() assumes that window.
 */
package com.talrerel.osmose.android.activities.chooser.content

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.fragments.FunctionRunnable
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemsListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.LoadingViews
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.app.wiring.Controller as Controllers
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Accessory

/*
 * Base class for all chooser fragments, will be used to initialize UI
 */
abstract class ChooserBaseFragment(private val controllerInstanceKey: BaseController.ControllerInstanceKey) :
    BaseFragmentKt<ChooserBaseFragment.BaseView>(),
    AbstractAdapter.AdapterDataListener,
    ChooserItemsListener,
    ConfiguratorConfigurationListener {
    /**
     * Lazy, so getString is only called once the fragment is attached and has resources.
     */
    private val loadingMessage: String by lazy { getString(R.string.loading) }

    /**
     * Pixel height kept free at the bottom for the small navigation buttons, as a footer or as
     * padding.
     */
    protected val bottomSpace: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.navigation_small_buttons_height)
    }
    /**
     * This and bottomSpaceUsesPadding are opposites, so exactly one way of reserving bottomSpace
     * applies.
     */
    protected val bottomSpaceUsesFooter: Boolean by lazy { !isTablet }
    private val bottomSpaceUsesPadding: Boolean by lazy { isTablet }

    /**
     * Subclasses return a margin in pixels, applied to both the left and the right of
     * marginContainer.
     */
    protected open fun contentSideMargins(): Int = 0

    /**
     * Set in onAttach and cleared in onDetach; the !! uses below throw outside that window.
     */
    protected var chooserController: ChooserController? = null
    /** When this fragment was created: the delay of its first item update counts from it. */
    private val createdAtMillis = System.currentTimeMillis()
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var navigationItem: ChooserNavigationItem

    /**
     * Throws a NullPointerException if called before onAttach or after onDetach.
     */
    protected fun data(): ChooserController.ChooserData = chooserController!!.data

    override fun createViewInternal(root: View) = BaseView(root, loadingMessage)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Controllers.configurator().addListener(this)
        // The cast throws a ClassCastException if the controller for this key is not a
        // ChooserController.
        chooserController = baseActivity.controllerFor(controllerInstanceKey) as ChooserController
        chooserController!!.addNavigationListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires initArgs to have filled the arguments; without them the !! throws.
        val args = arguments!!
        navigationItem = args.getSerializable(CHOOSER_NAVIGATION_ITEM_KEY) as ChooserNavigationItem
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view and the container adds it.
        val view = inflater.inflate(R.layout.fragment_part_chooser_content, container, false)
        attachView(view, savedInstanceState)
        withViewOnUiThread {
            emptyView.text = emptyMessage
            if (bottomSpaceUsesPadding) {
                //apply bottom padding
                marginContainer.setPadding(
                    marginContainer.paddingLeft,
                    marginContainer.paddingTop,
                    marginContainer.paddingRight,
                    marginContainer.paddingBottom + bottomSpace
                )
            }
            dataRecycler.setHasFixedSize(true)

            //apply side margins
            val margin = contentSideMargins()
            // The same margin goes on both sides, so a margin of 16 gives 16 px on the left and 16
            // px on the right.
            val layoutParams =
                marginContainer.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = margin
            layoutParams.rightMargin = margin
        }
        onCreateViewInternal()
        // If the data is already loaded when the view is recreated, the loading state is shown at
        // once.
        if (data().isLoaded) {
            refreshPartSelection()
        }
        return view
    }

    override fun onDetach() {
        // Undoes both registrations made in onAttach.
        Controllers.configurator().removeListener(this)
        if (chooserController != null) chooserController!!.removeNavigationListener(this)
        chooserController = null
        super.onDetach()
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        // Only when the activity's check passes and the data is loaded are the selection and the
        // items rebuilt.
        if (BaseActivity.shouldRefresh(null, *refreshables)) {
            if (data().isLoaded) {
                refreshPartSelection()
                onItemsReady()
            }
        }
    }

    override fun onDataReady() {
        chooserController!!.notifyDataReady()
    }

    override fun onItemLoadingStateChanged(newProgress: DrawingEditorPresenter.LoadingProgress) {}
    override fun displayShadesForAccessory(accessory: Accessory) {}
    override fun updateShadesForAccessory(accessory: Accessory) {}

    /**
     * Called synchronously with the filtered sections and, per section, the matching category. The
     * returned block is run later on the UI thread, after the delay, just after data().optionables
     * is set.
     */
    protected abstract fun prepareItems(
        sections: List<ChooserSectionData>,
        categories: Map<ChooserSectionData, ChooserCategoryData>
    ): () -> Unit

    protected abstract fun onCreateViewInternal()

    override fun refreshPartSelection() {
        withViewOnUiThread {
            // The loading view is only touched for search results or animated updates. It is shown
            // when there is no category filter and an adapter exists, and hidden otherwise.
            if (navigationItem.type.displaysSearchResults() ||
                data().animateNextUpdate
            ) {
                val dataAdapter = adapter()
                if (!chooserController!!.isCategoryFiltered && dataAdapter != null) {
                    loadingView.show(dataAdapter)
                } else {
                    loadingView.hide()
                }
            }
        }
    }

    override fun onItemsReady() {
        withViewOnUiThread {
            // The fragment may have lost its activity by the time this block runs; nothing is
            // built then.
            if (activity == null) return@withViewOnUiThread
            val isCategoryFiltered = chooserController!!.isCategoryFiltered
            val options: MutableList<Optionable> = ArrayList()
            val sectionFilter = navigationItem.section
            val categoryFilter = navigationItem.categoryId
            val sectionsToDisplay: MutableList<ChooserSectionData> = Lists
                .newArrayList()
            // With a category filter, sections come from categorySections for that id. An unknown
            // category gives an empty list, so nothing is shown and no options are collected.
            val chooserSections: List<ChooserSectionData> = if (isCategoryFiltered) {
                if (data().hasCategory(categoryFilter)) {
                    data().categorySections[categoryFilter.get()]!!
                } else {
                    emptyList()
                }
            } else {
                data().sections
            }
            for (chooserSection: ChooserSectionData in chooserSections) {
                // The section filter narrows further: with sections A, B and C and a filter of B,
                // only B is kept.
                if (sectionFilter.isPresent && chooserSection != sectionFilter.get()) continue
                sectionsToDisplay.add(chooserSection)
                for (sectionItem: PartChooserItem in chooserSection.allItems) {
                    // Items that have no optionable form are left out of the options list.
                    val optionable = sectionItem.asOptionable()
                    if (optionable.isPresent) {
                        options.add(optionable.get())
                    }
                }
            }
            // A LinkedHashMap keeps the sections in display order; it stays empty without a
            // category filter.
            val categoriesBySection: MutableMap<ChooserSectionData, ChooserCategoryData> =
                LinkedHashMap()
            if (categoryFilter.isPresent) {
                for (section: ChooserSectionData in sectionsToDisplay) {
                    if (sectionFilter.isPresent && sectionFilter.get() != section) continue
                    // A section that has no category with this id gets no entry in the map.
                    val foundCategory = section.content.findById(categoryFilter.get())
                    if (foundCategory.isPresent) {
                        categoriesBySection[section] = foundCategory.get()
                    }
                }
            }

            val uiUpdateBlock = prepareItems(sectionsToDisplay, categoriesBySection)

            //wait for animation to full display the fragment
            postDelayed(
                this@ChooserBaseFragment,
                (
                    if (data().animateNextUpdate)
                        (
                            resources.getInteger(android.R.integer.config_mediumAnimTime)
                            ).toLong() else 0L
                    )
            ) {
                // Options are stored only when the delayed block runs, just before the subclass's
                // UI update.
                withViewOnUiThread {
                    data().optionables = options

                    //execute ui updates on ui thread
                    uiUpdateBlock()
                    loadingView.hide()
                }
            }
            // Cleared right after scheduling, before the delayed block runs, so later refreshes do
            // not animate or show loading again.
            data().animateNextUpdate = false
        }
    }

    /**
     * May return null; refreshPartSelection then hides the loading view instead of showing it.
     */
    protected abstract fun adapter(): AbstractAdapter<*>?

    protected abstract val emptyMessage: String

    override fun startLoading() {
        chooserController!!.startLoading()
    }

    override fun refreshProductRangeMenu() {
        chooserController!!.refreshProductRangeMenu()
    }

    /**
     * Holds the view references for the shared layout; bindViews fills them once the view is
     * attached.
     */
    class BaseView(root: View, private val loadingMessage: String) :
        FragmentViewContent(root) {
        internal var scrollArrow: View? = null
        internal lateinit var marginContainer: View
        lateinit var dataRecycler: RecyclerView
        lateinit var emptyView: TextView
        internal lateinit var loadingView: LoadingViews.LoadingView
        internal var scrollArrowVisibility = false

        override fun bindViews(savedInstanceState: Bundle?) {
            dataRecycler = root.findViewById(R.id.fragment_part_chooser_recycler)
            emptyView = root.findViewById(R.id.fragment_part_chooser_empty)
            loadingView = LoadingViews.initializeLoadingView(root, loadingMessage)
            marginContainer = root.findViewById(R.id.fragment_part_chooser_content_container)
        }
    }

    companion object {
        /**
         * The same key links initArgs and onCreate.
         */
        private const val CHOOSER_NAVIGATION_ITEM_KEY = "CHOOSER_NAVIGATION_ITEM_KEY"

        @JvmStatic
        fun initArgs(bundle: Bundle, navigationItem: ChooserNavigationItem) {
            bundle.putSerializable(CHOOSER_NAVIGATION_ITEM_KEY, navigationItem)
        }

        /**
         * Attempt to execute a block of code delayed by the given timeout. However, if much time has
         * already passed since the fragment was created, then the block will always be executed asap.
         *
         * @param timeoutMs number of milliseconds to wait
         * @param block     block of code to execute
         */
        private fun postDelayed(fragment: ChooserBaseFragment, timeoutMs: Long, block: () -> Unit) {
            if (timeoutMs > 0) {
                // The wait is what is left of the timeout. With 400 ms and a fragment created 150
                // ms ago, it waits 250 ms. If the fragment was created 500 ms ago the result is
                // -100, so the block is posted at once.
                val delay = timeoutMs - (System.currentTimeMillis() - fragment.createdAtMillis)

                // wait for "delay" ms
                if (delay > 0) {
                    fragment.handler.postDelayed(FunctionRunnable(block), delay)
                }

                // already waited enough
                else fragment.handler.post(FunctionRunnable(block))
            } else fragment.handler.post(FunctionRunnable(block))
        }
    }
}
