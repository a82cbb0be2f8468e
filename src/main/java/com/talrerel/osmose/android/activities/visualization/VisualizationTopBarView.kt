/*
 * Drives the visualization screen's top bar: a title, a price with its legend, and a recap banner
 * below it that is backed by a RecyclerView. bindViews must run first, because it fills the
 * lateinit views and hides every part. bind or updateVisibility then works out the title text,
 * price text, legend and banner rows from the controller's project state, and shows or hides each
 * part. The Boolean flags remember what was last shown, so animateChange runs a container
 * transition only when a part's visibility flips, and otherwise just animates its text. The whole
 * bar slides in only while the current 3D mode allows it.
 */
package com.talrerel.osmose.android.activities.visualization

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.adapters.BannerRecapAdapter
import com.talrerel.osmose.android.home.CartRow
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.ChangeText
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet

class VisualizationTopBarView(root: View) : FragmentViewContent(root) {

    lateinit var title: TextView
    lateinit var price: TextView

    private lateinit var topContainer: View
    private lateinit var titleContainer: View
    /**
     * Last visibility that animateChange gave titleContainer; it is compared with the new one to
     * choose between a container transition and a text-only change, and the same holds for the
     * price and banner flags.
     */
    private var isTitleDisplayed = false
    private lateinit var priceContainer: View
    private var isPriceDisplayed = false
    private lateinit var bannerRecap: View
    /**
     * Also read by setDisplayed, which slides the banner in with the bar only while this is true.
     */
    private var isBannerRecapDisplayed = false

    lateinit var bannerRecapRecycler: RecyclerView
    /**
     * Used both when the title and price containers appear and when they disappear; the three
     * transitions are added without setting an ordering, so they run together, which is the set's
     * default.
     */
    private val basicTransition: Transition = TransitionSet().apply {
        addTransition(Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200))
        addTransition(
            ChangeBounds().setInterpolator(OvershootInterpolator(1f)).setDuration(300)
        )
        addTransition(Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200))
    }

    /**
     * Applied only when a part stays visible and just its text changes: the old text fades out
     * before the new one fades in, over 300 ms.
     */
    private val textTransition = ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN).setInterpolator(
        DecelerateInterpolator()
    ).setDuration(300)
    /**
     * Plain fades for the recap banner, which has no text to animate.
     */
    private val bannerTransitionIn = Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200)
    private val bannerTransitionOut = Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(200)

    override fun bindViews(savedState: Bundle?) {
        topContainer = root.findViewById(R.id.fragment_visualization_topbar)
        bannerRecap = root.findViewById<View>(R.id.fragment_visualization_top_banner_recap)
        bannerRecapRecycler = root.findViewById<View>(R.id.fragment_visualization_top_banner_recap_recycler) as RecyclerView

        titleContainer = topContainer.findViewById(R.id.fragment_visualization_top_title_layout)
        title = topContainer.findViewById<TextView>(R.id.fragment_visualization_top_title)
        priceContainer = topContainer.findViewById(R.id.fragment_visualization_top_price_layout)
        price = topContainer.findViewById<TextView>(R.id.fragment_visualization_top_price)
        // priceLegend is declared further down, but it must be set here like the other lateinit
        // views before updateVisibility reads it.
        priceLegend = topContainer.findViewById(R.id.fragment_visualization_top_price_legend)

        val priceIcon: View = topContainer.findViewById<View>(R.id.fragment_visualization_top_price_icon)
        priceIcon.visibility =
            if (ModelConfiguration.enableConfiguratorPriceDetailsPopup) View.VISIBLE else View.GONE

        // Every part starts hidden with its flag false, so the first updateVisibility treats each
        // part that should show as appearing.
        titleContainer.visibility = View.GONE
        priceContainer.visibility = View.GONE
        bannerRecap.visibility = View.GONE

        titleContainer.setOnClickListener(TitleClickListener)
        priceContainer.setOnClickListener(PriceClickListener)

        // Hides the bar and banner without animation; this goes through ViewUtils.runAfterLayout
        // rather than running at once, so the slide acts on a topContainer that has been laid out.
        ViewUtils.runAfterLayout(topContainer, Runnable {
            setDisplayed(false, ViewUtils.AnimationMode.INSTANT)
        })
    }

    /**
     * The banner slides in only when it has content (isBannerRecapDisplayed), but on hide it
     * always goes up with the bar, so hiding the bar also hides the banner.
     */
    private fun setDisplayed(isDisplayed: Boolean, animationType: ViewUtils.AnimationMode) {
        setDisplayed(isDisplayed, animationType, topContainer)
        if (!isDisplayed || isBannerRecapDisplayed) {
            setDisplayed(isDisplayed, animationType, bannerRecap)
        }
    }

    /**
     * A show request becomes SLIDE_UP when isTopBarAuthorized is false, so in editor modes the
     * view is hidden even when asked to show. Because of the &&, the mode is checked only when
     * showing, which is the only case here that can throw.
     */
    private fun setDisplayed(isDisplayed: Boolean, animationType: ViewUtils.AnimationMode, view: View) {
        ViewUtils.AnimationBuilder.of(
            view,
            if (isDisplayed && isTopBarAuthorized) ViewUtils.AnimationType.SLIDE_IN_Y else ViewUtils.AnimationType.SLIDE_UP
        )
            .setMode(animationType)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .start()
    }

    /** The bar is shown now. */
    private val isVisible: Boolean
        get() = topContainer.visibility == View.VISIBLE

    /**
     * Lists the Mode3d values it knows; any other value throws IllegalStateException, so a mode
     * missing from this list makes every attempt to show the bar crash.
     */
    private val isTopBarAuthorized: Boolean
        get() {
            return when (Controller.configurator.state().mode3d) {
                Mode3d.AR, Mode3d.FREEZE_WHITE_PAGE, Mode3d.FREEZE_PRECOMPUTED, Mode3d.FREEZE, Mode3d.VIEWER -> true
                Mode3d.ERASER,
                Mode3d.WHITEPAGE_EDITOR,
                Mode3d.MASK_EDITOR,
                Mode3d.LINE_EDITOR,
                Mode3d.WHITEPAGE_CAMERA,
                Mode3d.EXPOSURE_FIX,
                Mode3d.VERTICALITY
                -> false

                else -> throw IllegalStateException("Unknown 3D  mode" + Controller.configurator.state().mode3d)
            }
        }

    /**
     * Reruns only the slide, not the content logic, so it picks up a change of 3D mode but not a
     * change of project state.
     */
    fun updateSelf() {
        setDisplayed(true, ViewUtils.AnimationMode.ANIMATE)
    }

    /**
     * Order matters here: the banner's flag is updated before setDisplayed, because setDisplayed
     * reads it to decide whether the banner slides in with the bar.
     */
    fun updateVisibility(adapter: BannerRecapAdapter) {
        val projectState: ProjectState = Controller.configurator.state().projectState
        // hasShade needs the banner feature turned on and a current configuration with at least
        // one accessory or shade; this is also what keeps the .get() on the configuration further
        // down from throwing.
        val hasShade: Boolean = if (ModelConfiguration.enableConfiguratorBannerRecap) {
            val configuration: Optional<Configuration> = projectState.currentConfiguration()
            configuration.isPresent && (!configuration.get().accessories().isEmpty()
                    || !configuration.get().shades().isEmpty())
        } else false
        val project: Project = projectState.project
        // An empty configurations map is passed as null rather than as an empty collection; the
        // price string below follows the same rule.
        val displayPrice: Boolean = project.displayPrice(
            if (projectState.configurations.isEmpty()) null else projectState.configurations.values
        )
        val isFreeDrawMode: Boolean = projectState.isFreeDraw() && !project.name().isEmpty()
        val isSelectionMode: Boolean = !projectState.selection().isEmpty()
        var projectName: String
        // The title is chosen in this order: the project's name in free draw with nothing
        // selected; else the current configuration's furniture name, blank if missing; else, with
        // a selection, its size and the CONFIGURATOR_SELECTION_MULTIPLE text, so 3 selected gives
        // "3 " followed by that text; else the CONFIGURATOR_N_PRODUCTS template filled with the
        // number of basic configurations, for example 2.
        if (isFreeDrawMode && !isSelectionMode) {
            projectName = project.name()
        } else {
            val configuration: Optional<Configuration> = projectState.currentConfiguration()
            if (configuration.isPresent) {
                val name = configuration.get().furniture().name()
                projectName = if (name.isNullOrBlank()) "" else name
            } else if (isSelectionMode) {
                val sb: StringBuilder = StringBuilder(50)
                sb.append(projectState.selection().size)
                sb.append(" ")
                sb.append(
                    Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE)
                )
                projectName = sb.toString()
            } else {
                val template: String = Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS)
                projectName = String.format(template, *arrayOf<Any>(project.basicConfigurations().size))
            }
        }
        // isVisible is read before setDisplayed below, so a bar that is already shown stays up
        // while the project visibility is not HIDDEN, even with no price and a blank title.
        val displayInTopBar: Boolean = (displayPrice
                || projectName.isNotBlank()
                || (isVisible
                && projectState.visibility() !== ProjectState.Visibility.HIDDEN))

        // Update price legend according to type
        val legendType: LegendType =
            if (project.hasConfigurationWithVariants()) LegendType.INDICATIVE_PRICE_VARIANTS else LegendType.INDICATIVE_PRICE_SIMPLE
        // currentLegendType starts null, so the first call always sets the legend; later calls
        // touch priceLegend only when the type changes.
        if (legendType !== currentLegendType) {
            val text: Int
            val color: Int
            when (legendType) {
                LegendType.INDICATIVE_PRICE_VARIANTS -> {
                    text = R.string.indicative_price_variants
                    color = R.color.red_400
                }

                LegendType.INDICATIVE_PRICE_SIMPLE -> {
                    text = R.string.indicative_price
                    color = R.color.tertiaryTextColor
                }

                else -> throw IllegalArgumentException("Unsupported legend type : " + legendType.name)
            }
            priceLegend.setText(text)
            priceLegend.setTextColor(ResourceUtils.getColorCompat(context, color))
            currentLegendType = legendType
        }

        // TopBannerRecap is built only when hasShade is true; otherwise null is passed, which
        // clears the adapter's rows.
        setBannerRecapDisplayed(
            hasShade,
            if (hasShade) TopBannerRecap(
                projectState.currentConfiguration().get(),
                project,
                DataLayer.CaptureServiceFactory.shades().categories(),
                Controller.configurator.state().selectedShadeCategory(),
                ProjectState.NoOp.action
            ) else null,
            adapter
        )
        setDisplayed(
            hasShade || displayInTopBar,
            ViewUtils.AnimationMode.ANIMATE
        )

        // Computed once and captured by the lambda below, which animateChange calls only when the
        // price appears or stays visible.
        val displayPriceText: String = if (displayPrice) project.getTotalPriceAsStringWithMoneySymbol(
            if (projectState.configurations.isEmpty()) null else projectState.configurations.values
        ) else ""
        isPriceDisplayed = animateChange(
            isPriceDisplayed,
            displayPrice,
            priceContainer,
            basicTransition,
            basicTransition,
            { isAppearing ->
                // An already visible price animates its text change
                if (!isAppearing) {
                    TransitionManager.beginDelayedTransition(price.parent as ViewGroup, textTransition)
                }
                price.text = displayPriceText
            }
        )
        isTitleDisplayed = animateChange(
            isTitleDisplayed,
            projectName.isNotBlank(),
            titleContainer,
            basicTransition,
            basicTransition,
            { isAppearing ->
                // An already visible title animates its text change
                if (!isAppearing) {
                    TransitionManager.beginDelayedTransition(title.parent as ViewGroup, textTransition)
                }
                title.text = projectName
            }
        )
    }

    /**
     * Returns newVisibility so the caller can store it in its flag. When a part appears,
     * setText(true) fills in the text before the container transition, so the part shows with its
     * new text and no ChangeText. When it disappears, the text is left as is and fades out with
     * the container. When it stays visible, setText(false) animates the text change; when it stays
     * hidden, nothing happens.
     */
    private fun animateChange(
        oldVisibility: Boolean,
        newVisibility: Boolean,
        container: View,
        inTransition: Transition,
        outTransition: Transition,
        setText: ((Boolean) -> Unit)? = null
    ): Boolean {
        if (oldVisibility != newVisibility) {
            if (newVisibility) {
                setText?.invoke(true)
            }
            ViewUtils.setVisibleAnimated(
                container,
                newVisibility,
                (if (!newVisibility) outTransition else inTransition)
            )
        } else if (newVisibility) {
            setText?.invoke(false)
        }
        return newVisibility
    }

    /**
     * The rows are replaced on every call, even when the banner's visibility does not change.
     */
    private fun setBannerRecapDisplayed(isDisplayed: Boolean, data: TopBannerRecap?, adapter: BannerRecapAdapter) {
        isBannerRecapDisplayed = animateChange(
            isBannerRecapDisplayed,
            isDisplayed,
            bannerRecap,
            bannerTransitionIn,
            bannerTransitionOut
        )
        if (data == null) {
            adapter.setItems(emptyList())
        } else {
            val items = Lists.newArrayList<BannerRecapAdapter.RecapAdapterItem>()
            for (row in CartRow.fromBannerRecap(data)) {
                // RecapAdapterItem is an inner class of the adapter, so each item is created
                // through that adapter instance.
                items.add(adapter.RecapAdapterItem(row))
            }
            adapter.setItems(items)
        }
    }

    /** Shows the recap banner's rows with [adapter], and the bar as the displayed project says. */
    fun bind(adapter: BannerRecapAdapter) {
        // The adapter is set only when it is a different instance, so a repeated bind with the
        // same adapter does not make the RecyclerView rebind its views.
        if (bannerRecapRecycler.adapter !== adapter) {
            bannerRecapRecycler.adapter = adapter
        }
        updateVisibility(adapter)
    }

    /** Same as [updateSelf]. */
    fun refresh() = updateSelf()

    /**
     * Null until the first updateVisibility; it is compared by reference, which for enum values is
     * the same as equality.
     */
    private var currentLegendType: LegendType? = null

    lateinit var priceLegend: TextView

    private enum class LegendType {
        INDICATIVE_PRICE_SIMPLE, INDICATIVE_PRICE_VARIANTS
    }
}
