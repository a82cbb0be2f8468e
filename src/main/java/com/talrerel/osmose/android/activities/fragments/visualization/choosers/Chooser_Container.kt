/*
 * A fragment that hosts part choosers for accessories, shades and themes as a row of tabs above a
 * content area, and reads which kinds it may show from a serialized preload in its arguments. On
 * attach it takes one ChooserController for each of the three configuration types from the
 * activity and listens to them. Their onSectionsReady callbacks rebuild the ordered tab list, push
 * it to the adapter and make sure a current tab exists. Choosing a tab swaps a cached navigation
 * child fragment into the container. In BOTH mode, picking an accessory reloads the shade tabs,
 * and a pending flag delays showing the first shade tab until shade sections arrive.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationBase
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.adapters.chooser.ChooserTabAdapter
import com.talrerel.osmose.android.interfaces.controllers.ChooserContainerListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.f.selection.ChooserTabClickListener
import com.talrerel.osmose.android.home.ChooserTab
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserPreload
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserPreload.PartChooserMode
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.model.objects.server.Accessory

class Chooser_Container : BaseFragmentKt<Chooser_Container.ViewHolder>(), ChooserContainerListener,
        ChooserTabClickListener, AbstractAdapter.AdapterDataListener,
        ConfiguratorConfigurationListener {

    /**
     * Set in onCreate from the arguments and read afterwards to decide the allowed types, the
     * column count and which type refreshContent loads.
     */
    private lateinit var preload: ChooserPreload
    private lateinit var adapter: ChooserTabAdapter
    /**
     * Single-selection mode over the tab adapter, used only to highlight the current tab's item or
     * to clear that highlight.
     */
    private var actionMode: RecyclerActionMode<ChooserTabAdapter.ChooserTabItem>? = null

    /**
     * Null until the first tab is set; updateTabsAdapter falls back to the first tab whenever this
     * one is no longer in children.
     */
    private var currentTab: ChooserTab? = null
    /**
     * True when a shade tab was asked for before any shade tab existed. setCurrentTab clears it,
     * and onSectionsReady retries the display when shade sections arrive.
     */
    private var firstShadeTabDisplayPending = false

    /**
     * Filled in onAttach and cleared in onDetach, so the !! lookups elsewhere rely on the fragment
     * being attached.
     */
    private val controllersByType = mutableMapOf<ConfigurationType, ChooserController>()
    /**
     * Sections of any other type are ignored by onSectionsReady.
     */
    private val authorizedChooserTypes = mutableListOf<ConfigurationType>()

    /**
     * Tab order follows arrival: onSectionsReady appends each type's tabs at the end after
     * dropping that type's old ones.
     */
    private val children = mutableListOf<ChooserTab>()
    /**
     * Child navigation fragments keyed by tab, created on first request and reused after that.
     */
    private val navigations = mutableMapOf<ChooserTab, ChooserNavigationBase>()

    override fun createViewInternal(rootView: View) = ViewHolder(rootView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unregistered in onDetach, which mirrors every registration made here.
        Controller.configurator().addListener(this)

        // The as cast throws ClassCastException if the activity returns anything other than a
        // ChooserController.
        controllersByType[ConfigurationType.ACCESSORIES] = baseActivity
            .controllerFor(ChooserNavigationAccessories.chooserSection) as ChooserController
        controllersByType[ConfigurationType.SHADES] = baseActivity
            .controllerFor(ChooserNavigationShades.chooserSection) as ChooserController
        controllersByType[ConfigurationType.THEMES] = baseActivity
            .controllerFor(ChooserNavigationThemes.chooserSection) as ChooserController

        controllersByType.values.forEach { it.registerListener(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments or the key holds no ChooserPreload.
        preload = arguments!!.getSerializable("ToolChooserPreloadKey") as ChooserPreload
        authorizedChooserTypes.clear()
        // For example, BOTH allows ACCESSORIES and SHADES, while both shade modes allow only
        // SHADES.
        when (preload.chooserMode) {
            PartChooserMode.ACCESSORIES -> {
                authorizedChooserTypes.add(ConfigurationType.ACCESSORIES)
            }
            PartChooserMode.ACCESSORY_SHADES, PartChooserMode.STRUCTURE_SHADES -> {
                authorizedChooserTypes.add(ConfigurationType.SHADES)
            }
            PartChooserMode.BOTH -> {
                authorizedChooserTypes.add(ConfigurationType.ACCESSORIES)
                authorizedChooserTypes.add(ConfigurationType.SHADES)
            }
            PartChooserMode.THEMES -> {
                authorizedChooserTypes.add(ConfigurationType.THEMES)
            }
            else -> {
                throw IllegalArgumentException(
                    "Unsupported content type : ${preload.chooserMode!!.name}")
            }
        }
        // Created here so that updateTabsAdapter, which checks isInitialized, ignores section
        // callbacks that arrive before onCreate.
        adapter = ChooserTabAdapter(this, this)
        actionMode = RecyclerActionMode(adapter, RecyclerActionMode.SelectionMode.SINGLE_SELECTION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Flags every controller's part content as preloading before the view is built.
        controllersByType.values.forEach { it.partContent().preloading = true }
        val view = inflater.inflate(R.layout.fragment_part_chooser__container, container, false)
        attachView(view, savedInstanceState)
        // Used only to choose the side-panel width. BOTH takes the larger value, so 3 accessory
        // columns and 2 shade columns give 3.
        val recyclerColumns = when (preload.chooserMode) {
            PartChooserMode.ACCESSORIES -> resources
                .getInteger(R.integer.part_chooser_accessories_recyclers_columns)
            PartChooserMode.ACCESSORY_SHADES, PartChooserMode.STRUCTURE_SHADES -> resources
                .getInteger(R.integer.part_chooser_shades_recyclers_columns)
            PartChooserMode.THEMES -> resources
                .getInteger(R.integer.part_chooser_themes_recyclers_columns)
            PartChooserMode.BOTH -> maxOf(resources.getInteger(
                R.integer.part_chooser_accessories_recyclers_columns),
                resources.getInteger(R.integer.part_chooser_shades_recyclers_columns))
            else -> throw IllegalArgumentException(
                "Unsupported chooser mode : ${preload.chooserMode!!}")
        }
        val layoutParams = view.layoutParams
        // Fullscreen fills the parent. A skin chooser is full width with a fixed height, cut to
        // 70% without guidance (400 px becomes 280). Otherwise it is a full-height side panel
        // whose width depends on whether there is more than one column.
        if (isFullscreen) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else if (isSkinChooser()) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = resources
                .getDimensionPixelOffset(R.dimen.visualization_skin_chooser_height)
            if (!resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                layoutParams.height = (layoutParams.height * .7f).toInt()
            }
        } else {
            layoutParams.width = resources.getDimensionPixelOffset(if (recyclerColumns > 1) {
                R.dimen.visualization_skin_chooser_multiple_columns_width
            } else {
                R.dimen.visualization_skin_chooser_width
            })
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // The recycler only exists once the view is bound, so the builder runs inside the view
        // callback.
        withViewOnUiThread {
            val builder = RecyclerBuilder.forLinear(recycler, adapter, 0)
                .setContentListener(this@Chooser_Container)
            setupRecycler(builder)
        }
        return view
    }

    private fun displayFirstShadeTab() {
        // If no shade tab has arrived yet, the flag is set and onSectionsReady calls this again
        // when shade sections come in.
        val shadeTab = children.firstOrNull {
            it.chooserConfiguration.configurationType == ConfigurationType.SHADES
        }
        shadeTab?.let { setCurrentTab(it) } ?: run {
            firstShadeTabDisplayPending = true
        }
    }

    private fun refreshSelection() {
        // Highlights the adapter item of the current tab, or closes the action mode when there is
        // no current tab.
        actionMode?.let {
            currentTab?.let { currentTab -> it.selectItem(adapter.contentItem(currentTab)) } ?: run {
                it.closeActionMode()
            }
        }
    }

    private fun setCurrentTab(tab: ChooserTab) {
        currentTab = tab
        firstShadeTabDisplayPending = false
        // Clears part selection in all three controllers, not just the one for the new tab's type.
        controllersByType.entries.forEach { it.value.partContent().clearSelection() }
        withView {
            refreshSelection()
            childFragmentManager.beginTransaction()
                .apply {
                    if (isFullscreen) {
                        setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else setCustomAnimations(R.anim.slide_from_top, android.R.anim.fade_out)
                }
                .replace(container.id, findOrCreateFragment(tab) as Fragment)
                .commit()
        }
    }

    /**
     * Lazy, so resources are read only after the fragment is attached.
     */
    private val isFullscreen by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
    }

    private val displayTabs by lazy {
        // Even when this is false, updateTabsAdapter still shows the tab row if there is more than
        // one tab.
        !isFullscreen && resources.getBoolean(R.bool.display_part_chooser_tabs)
    }

    override fun refreshPartSelection() {}

    override fun onChooserTabClicked(tab: ChooserTab) {
        // Clicking the tab already shown passes a back press to its navigation fragment instead of
        // reloading it.
        if (tab == currentTab) findOrCreateFragment(tab).onBackPressed() else setCurrentTab(tab)
    }

    override fun onItemLoadingStateChanged(newProgress: DrawingEditorPresenter.LoadingProgress) {}

    override fun onDetach() {
        Controller.configurator().removeListener(this)
        controllersByType.values.forEach {
            it.unregisterListener(this)
        }
        controllersByType.clear()
        super.onDetach()
    }

    // With both modes, going back from a later tab returns to the first tab instead of leaving
    override fun onBackPressed() = withViewAndDefaultBehavior({ super.onBackPressed() }) { defaultValue ->
        if (preload.chooserMode == PartChooserMode.BOTH) {
            // When currentTab is null, indexOf returns -1, so the default back behaviour runs.
            if (children.indexOf(currentTab) > 0 && children.isNotEmpty()) {
                setCurrentTab(children[0])
                true
            } else defaultValue()
        } else defaultValue()
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        if (!Controller.configurator().isReady ||
            !BaseActivity.shouldRefresh(null, *refreshables)) return
        // A non-empty adapter means tabs already exist, so the initial part is requested only
        // once. In BOTH mode this loads accessories, and shades follow through
        // displayShadesForAccessory.
        if (adapter.dataCount > 0) return
        selectedConfigurationType()
            ?.let { controllersByType[it] }
            ?.loadPart(preload.partLoadingInfo)
    }

    override fun refreshProductRangeMenu() {}

    override fun displayShadesForAccessory(accessory: Accessory) {
        withViewOnUiThread {
            // Acts only in BOTH mode; other modes ignore accessory picks.
            preload.takeIf { it.chooserMode == PartChooserMode.BOTH }?.also {
                if (accessory.hasShades()) {
                    // Old shade tabs are dropped at once. The adapter is refreshed when
                    // onSectionsReady delivers the shade sections for the new accessory.
                    removeTabsOfType(ConfigurationType.SHADES)
                    val info = Controller.configurator().helper().loadingInfoForShadesOfAccessory(
                        accessory, (it.partLoadingInfo.configurationInstanceId[0])
                            .toLong())
                    controllersByType[ConfigurationType.SHADES]!!.loadPart(info)
                } else {
                    // Without shades the accessory tabs remain, so the fragment falls back to the
                    // first tab and cancels any pending shade display.
                    removeTabsOfType(ConfigurationType.SHADES)
                    firstShadeTabDisplayPending = false
                    updateTabsAdapter()
                    children.firstOrNull()?.run(::setCurrentTab)
                }
            }
        }
    }

    override fun updateShadesForAccessory(accessory: Accessory) {
        withViewOnUiThread {
            if (preload.chooserMode == PartChooserMode.BOTH) {
                // Shows the first shade tab now, or marks it pending until shade sections arrive.
                displayFirstShadeTab()
            }
        }
    }

    /**
     * Reapplies the highlight after the adapter's data changes, since the item for the current tab
     * may have been replaced.
     */
    override fun onDataReady() = refreshSelection()

    override fun onSectionsReady(configuration: ChooserConfiguration) {
        val chooserType = configuration.configurationType
        if (chooserType in authorizedChooserTypes) {
            val callbackController = controllersByType[chooserType]!!
            // The when has no else branch, so it must cover every ConfigurationType. Accessories
            // and themes give one tab with a null section; shades give one tab per section, so 3
            // sections make 3 tabs.
            val sections = when(chooserType) {
                ConfigurationType.ACCESSORIES, ConfigurationType.THEMES -> listOf(null)
                ConfigurationType.SHADES -> callbackController
                    .partContent().sections.map { it.section.orNull() }
            }
            val tabs = sections.map { ChooserTab(configuration, it) }
            // Replaces rather than adds to this type's tabs, so repeated callbacks do not
            // duplicate them.
            removeTabsOfType(chooserType)
            children += tabs
            updateTabsAdapter()
            if (chooserType == ConfigurationType.SHADES && firstShadeTabDisplayPending) {
                displayFirstShadeTab()
            }
        }
    }

    private fun removeTabsOfType(chooserType: ConfigurationType) {
        children.removeAll { it.chooserConfiguration.configurationType == chooserType }
    }

    private fun selectedConfigurationType(): ConfigurationType? =
        when (preload.chooserMode) {
            PartChooserMode.BOTH, PartChooserMode.ACCESSORIES -> ConfigurationType.ACCESSORIES
            PartChooserMode.ACCESSORY_SHADES, PartChooserMode.STRUCTURE_SHADES ->
                ConfigurationType.SHADES
            PartChooserMode.THEMES -> ConfigurationType.THEMES
            else -> null
        }

    private fun updateTabsAdapter() {
        // Does nothing before onCreate has built the adapter.
        if (!::adapter.isInitialized) return
        withView {
            // The tab row is animated only when its visibility changes, tracked through
            // tabsVisibility rather than the view state.
            val enableTabs = displayTabs || children.size > 1
            if (tabsVisibility != enableTabs) {
                ViewUtils.AnimationBuilder.of(recycler, if (enableTabs) {
                    ViewUtils.AnimationType.FADE_IN
                } else {
                    ViewUtils.AnimationType.FADE_OUT
                }).start()
                tabsVisibility = enableTabs
            }

            // With no tabs, the empty view fades in with a label for the selected type. Otherwise
            // it is hidden at once.
            val (animationMode, animationType) = if (children.isEmpty()) {
                val labelResId = when (selectedConfigurationType()) {
                    ConfigurationType.ACCESSORIES -> R.string.no_accessories
                    ConfigurationType.SHADES, ConfigurationType.THEMES -> R.string.no_shade
                    else -> null
                }
                mainEmptyView.text = labelResId?.let(::getString)
                ViewUtils.AnimationMode.ANIMATE to ViewUtils.AnimationType.FADE_IN
            } else ViewUtils.AnimationMode.INSTANT to ViewUtils.AnimationType.FADE_OUT
            ViewUtils.AnimationBuilder.of(mainEmptyView, animationType).setMode(animationMode).start()
        }
        adapter.items = children.map { adapter.contentItem(it) }
        // Picks the first tab when the current one is unset or was removed, for example after
        // shade tabs are replaced.
        children.takeIf { it.isNotEmpty() && it.none { it == currentTab } }?.first()?.also {
            setCurrentTab(it)
        }
    }

    /**
     * Holds the chooser's views. bindViews hides the tab row and the empty view, and
     * tabsVisibility starts false to match the hidden row.
     */
    class ViewHolder(rootView: View) : FragmentViewContent(rootView) {

        lateinit var recycler: RecyclerView
        lateinit var mainEmptyView: TalrerelTextView
        lateinit var container: ViewGroup

        var tabsVisibility: Boolean = false

        override fun bindViews(savedState: Bundle?) {
            with(this) {
                recycler = root.findViewById(R.id.fragment_part_chooser_main_buttons)
                recycler.visibility = View.GONE
                tabsVisibility = false
                mainEmptyView = root.findViewById(R.id.fragment_part_chooser_main_emptyview)
                mainEmptyView.visibility = View.GONE
                container = root.findViewById(R.id.fragment_part_chooser_main_content)
            }
        }
    }

    private fun findOrCreateFragment(tab: ChooserTab) = navigations.getOrPut(tab) {
        when (tab.chooserConfiguration.configurationType) {
            ConfigurationType.ACCESSORIES -> ChooserNavigationAccessories()
            // The shade navigation receives the tab's section number, which is null when the tab
            // has no section.
            ConfigurationType.SHADES -> ChooserNavigationShades.newInstance(tab.chooserSection?.sectionNumber)
            ConfigurationType.THEMES -> ChooserNavigationThemes()
        }
    }

    companion object

}
