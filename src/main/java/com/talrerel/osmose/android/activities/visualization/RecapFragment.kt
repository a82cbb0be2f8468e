/*
 * Shows the recap screen: it lists or details configurations, shows a total price and offers cart,
 * send or link buttons. In onAttach it looks up a RecapController by targetedController and a
 * SenderController, and registers as a listener on the recap controller and the configurator.
 * onDetach reverses both steps. onCreateView chooses the action buttons from the controller key
 * and then asks for a first view update and price update. Controller callbacks then drive
 * requestViewUpdate, which swaps a child ToolRecapList or ToolRecapItem in the container by
 * display mode, and updateTotalPrice. UI work runs in withViewOnUiThread blocks, which read
 * RecapView's fields directly.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.DirectSendHelper
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.SenderHelper
import com.talrerel.osmose.android.util.SenderHelper.SenderStrings
import com.talrerel.osmose.android.util.ShareHelper
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder
import com.talrerel.osmose.android.util.ViewUtils.AnimationType
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.StyledView.CornerRadius
import com.talrerel.osmose.android.util.views.StyledView.OverrideStyle as StyleOverride
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices

class RecapFragment : BaseFragmentKt<RecapFragment.RecapView>(), RecapListener {
    /**
     * Each value maps to one of two physical buttons in addRecapButton: OPEN_CART and
     * DIRECT_SEND_MAIN use firstButton, and ADD_TO_CART, OPEN_LINK and DIRECT_SEND_SECONDARY use
     * secondButton.
     */
    internal enum class RecapButtons {
        ADD_TO_CART,
        OPEN_CART,
        OPEN_LINK,
        DIRECT_SEND_MAIN,
        DIRECT_SEND_SECONDARY
    }

    /**
     * Set in onAttach and cleared in onDetach, so every use with !! assumes the call comes between
     * those two callbacks.
     */
    private var recapController: RecapController? = null
    /**
     * Returned by linkedSender, so callers get null once the fragment is detached.
     */
    override var senderController: SenderController? = null
    /**
     * Set once in onCreateView; requestViewUpdate reads it to decide whether the dividers stay
     * visible when no back button is shown.
     */
    private var hasButtonsOnList = false

    override fun createViewInternal(root: View): RecapView = RecapView(root)

    /**
     * super.onAttach runs first so that the controller lookups below have an attached fragment.
     * The cast to RecapController throws a ClassCastException if the key resolves to another
     * controller type.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        Controller.configurator.addListener(this)
        recapController = getControllers()
            .getController(targetedController) as RecapController
        recapController!!.addListener(this)

        senderController = getControllers()
            .getController(ControllerInstanceKey.SENDER_IN_ACTIVITY) as SenderController
        senderController!!.initController(mode)
    }

    /**
     * onAttach has already run by this point, so recapController is set before the display
     * settings are pushed into it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        recapController!!.setDisplaySettings(Controller.configurator.settings().displaySettings)
    }

    /**
     * The width is only overridden for keys other than RECAP_PROJECT: tablets get MATCH_PARENT,
     * other devices get the fixed recap width dimension.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_recap, group, false)

        if (targetedController != ControllerInstanceKey.RECAP_PROJECT) {
            view.layoutParams.width = if (isTablet)
                ViewGroup.LayoutParams.MATCH_PARENT
            else
                resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
        }

        // The view is attached before the block below, which works on the bound view content
        // fields.
        attachView(view, bundle)

        withViewOnUiThread {

            val isRecapProject = targetedController == ControllerInstanceKey.RECAP_PROJECT

            title.visibility = if ( isRecapProject ) View.GONE else View.VISIBLE

            // The number of buttons added decides the row's weightSum. RECAP_CART always gives 2.
            // RECAP_SEND gives one per available option, so a main direct send plus link style
            // gives 2. Any key not listed throws.
            val buttonCount = when (targetedController) {
                ControllerInstanceKey.RECAP_CART -> {
                    addRecapButton(RecapButtons.ADD_TO_CART)
                    addRecapButton(RecapButtons.OPEN_CART)
                    2
                }
                ControllerInstanceKey.RECAP_ONLY, ControllerInstanceKey.RECAP_PROJECT -> 0
                ControllerInstanceKey.RECAP_SEND -> {
                    var btnCount = 0

                    if (DirectSendHelper.mainDirectSend(context).isPresent) {
                        addRecapButton(RecapButtons.DIRECT_SEND_MAIN)
                        btnCount++
                    }
                    if (DirectSendHelper.secondaryDirectSend(context).isPresent) {
                        btnCount++
                        addRecapButton(RecapButtons.DIRECT_SEND_SECONDARY)
                    }
                    if (DirectSendHelper.isLinkStyle(context)) {
                        btnCount++
                        addRecapButton(RecapButtons.OPEN_LINK)
                    }
                    btnCount
                }
                else -> throw IllegalArgumentException(
                    "Unsuported controller : " + targetedController!!.name
                )
            }
            hasButtonsOnList = buttonCount > 0
            // A weightSum of zero, as with RECAP_ONLY or RECAP_PROJECT, makes LinearLayout fall
            // back to the sum of its children's weights.
            buttonsCart.weightSum = buttonCount.toFloat()
            buttonBack.setOnClickListener { recapController!!.goBack() }

            view.setBackgroundColor(
                ResourceUtils.getColorCompat(
                    context,
                    if (hasDarkBackground) R.color.background_darker else R.color.background_transparent
                )
            )

            // The back-to-3D button is styled for a dark background only when the background is
            // dark and this is not the project recap.
            VisualizationActivity.initializeBackTo3dButton(
                view,
                belowButtonsDivider,
                hasDarkBackground && !isRecapProject
            )

            // These initial requests fill the container and price area as soon as the view exists,
            // without waiting for a controller callback.
            requestViewUpdate()
            requestTotalPriceUpdate()
        }
        return view
    }

    /**
     * Listeners are removed before the fields are nulled, in the reverse order of onAttach. After
     * this, any late callback that reaches a !! on recapController would throw.
     */
    override fun onDetach() {
        Controller.configurator.removeListener(this)
        recapController!!.removeListener(this)

        recapController = null
        senderController = null

        super.onDetach()
    }

    /**
     * Back is consumed only when the display mode shows a back button, and then it navigates
     * through the controller. The safe call skips this when the fragment is detached.
     */
    override fun onBackPressed(): Boolean {
        recapController?.let {
            if (it.displayMode.displayBackButton()) {
                it.goBack()
                return true
            }
        }
        return super.onBackPressed()
    }

    /**
     * The price is recomputed on every content refresh in addition to the base class handling.
     */
    override fun refreshContent(vararg refreshables: Refreshable) {
        super.refreshContent(*refreshables)
        updateTotalPrice()
    }

    /**
     * wasEmpty is read before any transaction, so the first content shown fades in while later
     * changes slide. The back button and the cart button row are faded in opposite directions, so
     * only one of them is shown at a time.
     */
    override fun requestViewUpdate() {
        withViewOnUiThread {
            val wasEmpty = isFragmentContainerEmpty
            val displayMode = recapController!!.displayMode
            refreshFinishButtonState()

            // The dividers fade out only when there is neither a back button nor any list button.
            // Example: RECAP_ONLY in list mode has no back button and 0 buttons, so they fade out.
            val dividerAnimation: AnimationType = if (!displayMode.displayBackButton()
                    && !hasButtonsOnList
            )
                AnimationType.FADE_OUT
            else
                AnimationType.FADE_IN

            AnimationBuilder.of(aboveButtonsDivider, dividerAnimation)
                .setInvisibleAtEnd().start()
            AnimationBuilder.of(belowButtonsDivider, dividerAnimation)
                .setInvisibleAtEnd().start()

            AnimationBuilder.of(
                buttonBack,
                if ( displayMode.displayBackButton() ) AnimationType.FADE_IN else AnimationType.FADE_OUT
            ).start()
            AnimationBuilder.of(
                buttonsCart,
                if ( displayMode.displayBackButton() ) AnimationType.FADE_OUT else AnimationType.FADE_IN
            ).start()

            // A list slides in from the right and a single item from the left, giving a direction
            // between the two states.
            if (displayMode.hasContent()) {
                AnimationBuilder.of(emptyView, AnimationType.FADE_OUT).start()
                val fragment: Fragment
                val transaction: FragmentTransaction
                if (displayMode.displayList()) {
                    transaction = childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            if (wasEmpty) android.R.anim.fade_in else R.anim.slide_in_right,
                            if (wasEmpty) android.R.anim.fade_out else R.anim.slide_out_right
                        )
                    fragment = ToolRecapList()
                    val bundle = Bundle()
                    // The child list gets the same controller key as this fragment, so both work
                    // on the same recap controller.
                    BaseFragment.putArgs(bundle, BaseFragment.FragmentMode.NORMAL, targetedController!!)
                    fragment.setArguments(bundle)
                } else {
                    transaction = childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            if ( wasEmpty ) android.R.anim.fade_in else R.anim.slide_in_left,
                            if ( wasEmpty ) android.R.anim.fade_out else R.anim.slide_out_left
                        )
                    val controllerKey = targetedController!!
                    // get() requires the controller to have a displayed configuration whenever
                    // content is shown outside list mode, and throws otherwise.
                    val configuration: Configuration =
                        recapController!!.displayedConfiguration().get()
                    fragment = ToolRecapItem()
                    val bundle = Bundle()
                    BaseFragment.putArgs(bundle, BaseFragment.FragmentMode.NORMAL, controllerKey)
                    // The configuration goes into the item fragment's arguments under this key,
                    // next to the standard arguments.
                    bundle.putSerializable("tool_recap_item_configuration_key", configuration)
                    fragment.setArguments(bundle)
                }
                // replace swaps out whichever child fragment is in the container, whether it is a
                // list or an item.
                transaction
                    .replace(R.id.fragment_recap_container, fragment)
                    .commit()
            } else {
                // With nothing to show, any current child fragment is removed with the left-slide
                // animation, and then the empty view fades in.
                var fragment: Fragment? =
                    childFragmentManager.findFragmentById(R.id.fragment_recap_container)
                if (fragment != null) {
                    childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            if ( wasEmpty ) android.R.anim.fade_in else R.anim.slide_in_left,
                            if ( wasEmpty ) android.R.anim.fade_out else R.anim.slide_out_left
                        )
                        .remove(fragment)
                        .commit()
                }
                AnimationBuilder.of(emptyView, AnimationType.FADE_IN).start()
            }
        }
    }

    override fun requestTotalPriceUpdate() {
        withViewOnUiThread { updateTotalPrice() }
    }

    /**
     * Button enabled states are re-evaluated only on global selection changes. Other selection
     * changes are ignored here.
     */
    override fun selectionStateChanged(globalSelectionChanged: Boolean) {
        withViewOnUiThread {
            if (globalSelectionChanged) refreshFinishButtonState()
        }
    }

    override fun linkedSender(): SenderController? = senderController

    // True while neither the recap list nor a recap item is shown
    private val isFragmentContainerEmpty: Boolean
        get() = childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null

    /**
     * Only ADD_TO_CART and the two direct-send buttons follow isRecapValid. OPEN_CART and
     * OPEN_LINK keep their state. Types never added are not in recapButtons and are skipped.
     */
    private fun refreshFinishButtonState() {
        withViewOnUiThread {
            val enabled = recapController!!.isRecapValid
            for (recapButton in Lists.newArrayList(
                RecapButtons.ADD_TO_CART, RecapButtons.DIRECT_SEND_MAIN, RecapButtons.DIRECT_SEND_SECONDARY
            )) {
                val button = recapButtons[recapButton]
                if (button != null) button.isEnabled = enabled
            }
        }
    }

    /**
     * Fills one of the two shared buttons with a label and click action. ADD_TO_CART and the
     * direct-send types only record their analytics event on click. OPEN_CART opens the cart
     * through the controller, and OPEN_LINK shares a link string through the activity.
     */
    private fun addRecapButton(type: RecapButtons) {
        withViewOnUiThread {
            var button: TalrerelButton
            var label: String
            var onClick: (View) -> Unit

            when (type) {
                RecapButtons.OPEN_CART -> {
                    button = firstButton
                    label = getString(R.string.cart_go_to_button)
                    onClick = { recapController!!.openCart() }
                }
                RecapButtons.ADD_TO_CART -> {
                    button = secondButton
                    label = getString(R.string.cart_add_button)
                    onClick = {
                        Controller.configurator.trackEvent(AnalyticsEvents.AnalyticsEvent.ADD_TO_CART)
                    }
                }
                RecapButtons.OPEN_LINK -> {
                    button = secondButton
                    label = getString(R.string.send_link_hardcoded)
                    onClick = {
                        ShareHelper.shareLink(
                            activity!!,
                            getString(R.string.recap_direct_send_link_value)
                        )
                    }
                }
                RecapButtons.DIRECT_SEND_SECONDARY -> {
                    button = secondButton
                    // get() relies on onCreateView adding this type only when secondaryDirectSend
                    // is present. The same holds for mainDirectSend below.
                    val sender: SenderVersion = DirectSendHelper.secondaryDirectSend(context).get()
                    label = SenderHelper.getString(context, sender, SenderStrings.SEND)
                    onClick = {
                        Controller.configurator.trackEvent(AnalyticsEvents.AnalyticsEvent.DIRECT_SEND_BUTTON_SECONDARY)
                    }
                }
                RecapButtons.DIRECT_SEND_MAIN -> {
                    button = firstButton
                    val sender: SenderVersion = DirectSendHelper.mainDirectSend(context).get()
                    label = SenderHelper.getString(context, sender, SenderStrings.SEND)
                    onClick = {
                        Controller.configurator.trackEvent(AnalyticsEvents.AnalyticsEvent.DIRECT_SEND_BUTTON_MAIN)
                    }
                }
                else -> throw IllegalArgumentException("Unsuported button : " + type.name)
            }
            // Registering the button under its type lets refreshFinishButtonState find it later to
            // toggle it.
            button.visibility = View.VISIBLE
            button.text = label
            button.setOnClickListener(onClick)
            recapButtons[type] = button
        }
    }

    /**
     * The price area shows if any configuration, selected or not, has furniture and allows its
     * price to be displayed. The amount depends on the display mode: in list mode it is the sum
     * over selected configurations, and in detail mode it is the displayed configuration's own
     * total.
     */
    private fun updateTotalPrice() {
        // The display mode and the visibility decision are computed before the UI block, on the
        // calling thread.
        val displayMode = recapController!!.displayMode
        var shouldDisplayPrice = false
        for (configuration in recapController!!.configurations().keys) {
            if (configuration.hasFurniture() && configuration.displayPrice()) {
                shouldDisplayPrice = true
                break
            }
        }

        withViewOnUiThread {
            totalPriceContainer.visibility = if (shouldDisplayPrice) View.VISIBLE else View.GONE
            if (shouldDisplayPrice) {
                // Defaults stay as a dash and an empty ecotax when there is no content, nothing is
                // selected, or the displayed configuration hides its price.
                var priceString = "-"
                var ecotaxString = ""
                if (displayMode.hasContent()) {
                    if (displayMode.displayList()) {
                        if (recapController!!.hasSelectedConfigurations()) {
                            val selectedConfigs = Lists.newArrayList<Configuration>()
                            for ((configuration, selected) in recapController!!.configurations()) {
                                if (selected) selectedConfigs.add(configuration)
                            }
                            // Example: with two selected configurations, totalPriceAndEcotax
                            // returns a pair of strings. An empty first or second string leaves
                            // the default in place instead of blanking the field.
                            val priceEcotaxPair = ConfigurationPrices.totalPriceAndEcotax(
                                selectedConfigs
                            )
                            if (priceEcotaxPair.first.isNotEmpty()) priceString = priceEcotaxPair.first
                            if (priceEcotaxPair.second.isNotEmpty()) ecotaxString = priceEcotaxPair.second
                        }
                    } else {
                        val configuration =
                            recapController!!.displayedConfiguration().get()
                        if (configuration.displayPrice()) {
                            priceString = configuration.prices().totalAsString()
                            ecotaxString =
                                configuration.prices().totalEcotaxAsString()
                        }
                    }
                }
                ViewUtils.setTextAnimatedFromHidden(totalPrice, priceString)
                ViewUtils.setTextAnimatedFromHidden(totalEcotax, ecotaxString)
                // The label reads as an item total only in DETAILS_FROM_LIST. Every other mode
                // uses the generic total label.
                ViewUtils.setTextAnimatedFromHidden(
                    totalPriceLabel,
                    getString(if (displayMode === RecapController.RecapViewState.DETAILS_FROM_LIST) R.string.item_total else R.string.total_colon)
                )
            }
        }
    }

    /**
     * Holds the recap layout's views, bound in bindViews. The lateinit fields throw
     * UninitializedPropertyAccessException if read before binding.
     */
    class RecapView : FragmentViewContent {
        internal lateinit var emptyView: View
        internal lateinit var title: View
        internal lateinit var aboveButtonsDivider: View
        internal lateinit var belowButtonsDivider: View
        internal lateinit var totalPrice: TextView
        internal lateinit var totalPriceLabel: TextView
        internal lateinit var totalEcotax: TextView
        internal lateinit var totalPriceContainer: View
        internal lateinit var buttonBack: Button
        internal lateinit var buttonsCart: LinearLayout
        internal lateinit var firstButton: TalrerelButton
        internal lateinit var secondButton: TalrerelButton
        /**
         * Filled by addRecapButton and cleared in free. Two types that share a physical button
         * both map to the same Button instance.
         */
        internal val recapButtons: HashMap<RecapButtons, Button> = Maps.newHashMap()

        constructor(root: View) : super(root)

        override fun bindViews(savedState: Bundle?) {
            emptyView = root.findViewById(R.id.fragment_recap_empty)
            title = root.findViewById(R.id.fragment_recap_title)
            aboveButtonsDivider = root.findViewById(R.id.fragment_recap_bottom_above_buttons_divider)
            belowButtonsDivider = root.findViewById(R.id.fragment_recap_bottom_below_buttons_divider)
            totalPrice = root.findViewById(R.id.fragment_recap_price)
            totalPriceLabel = root.findViewById(R.id.fragment_recap_price_label)
            totalEcotax = root.findViewById(R.id.fragment_recap_ecotax)
            totalPriceContainer = root.findViewById(
                R.id.fragment_recap_price_container
            )
            buttonBack = root.findViewById(R.id.fragment_recap_backtolist)
            buttonsCart =
                root.findViewById(R.id.fragment_recap_buttons_cart)
            firstButton = root.findViewById(R.id.fragment_recap_first_button)
            secondButton = root.findViewById(R.id.fragment_recap_second_button)

            // A boolean resource picks between the themable neutral and opaque inverse button
            // styles. The dividers take the matching top colour so they blend with the buttons.
            val style: StyleOverride
            val borderColor: Int
            if (resources.getBoolean(R.bool.recap_buttons_with_color)) {
                style = StyleOverride.THEMABLE_NEUTRAL
                borderColor = ResourceUtils.getColorCompat(
                    context,
                    R.color.button_themable_neutral_top_color
                )
            } else {
                style = StyleOverride.OPAQUE_INVERSE
                borderColor = ResourceUtils.getColorCompat(
                    context,
                    R.color.button_opaque_inverse_top_color
                )
            }
            ViewUtils.applyStyle(
                firstButton,
                style,
                CornerRadius.DEFAULT
            )
            ViewUtils.applyStyle(
                secondButton,
                style,
                CornerRadius.DEFAULT
            )
            aboveButtonsDivider.setBackgroundColor(borderColor)
            belowButtonsDivider.setBackgroundColor(borderColor)
        }

        /**
         * Only the button map is cleared here; the lateinit view references stay assigned.
         */
        override fun free() {
            recapButtons.clear()
        }

    }

    companion object {
        /**
         * Arguments are written with BaseFragment.putArgs in NORMAL mode, the same way
         * requestViewUpdate builds its child fragments. onCreateView accepts only RECAP_CART,
         * RECAP_ONLY, RECAP_PROJECT and RECAP_SEND as the key.
         */
        fun newInstance(targetedController: ControllerInstanceKey): RecapFragment {
            val fragment = RecapFragment()
            val args = Bundle()
            BaseFragment.putArgs(args, BaseFragment.FragmentMode.NORMAL, targetedController)
            fragment.setArguments(args)
            return fragment
        }
    }
}
