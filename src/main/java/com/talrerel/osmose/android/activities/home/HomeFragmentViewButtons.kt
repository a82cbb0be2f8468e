/*
 * Drives the home screen's bottom panel: a dim overlay, plus a primary and a secondary panel that
 * are each opened by a button. init looks up the views under the parent and restores
 * navigationState from the saved Bundle, and free drops every view reference. Every other method
 * checks isAttached first and does nothing, or returns 0 or false, when it is not set.
 * navigationState records which panel is open, and hidePrimaryAndSecondaryViews uses it to close
 * that panel, fade the dim out and reset the state. The show methods leave navigationState
 * unchanged, so callers set it themselves.
 */
package com.talrerel.osmose.android.activities.home

import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.TalrerelButton

class HomeFragmentViewButtons : FragmentView() {
    companion object {
        /**
         * Bundle key under which init looks for a saved HomeFragmentState.
         */
        const val NAVIGATION_STATE_TAG = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
    }

    internal enum class HomeFragmentState {
        DEFAULT_STATE,
        DISPLAY_PRIMARY,
        DISPLAY_SECONDARY
    }

    internal var dim: View? = null
    internal var container: View? = null
    private var primaryView: View? = null
    internal var primaryButton: TalrerelButton? = null
    private var secondaryView: View? = null
    internal var secondaryButton: TalrerelButton? = null
    /**
     * Names the open panel; DEFAULT_STATE means neither panel is open.
     */
    internal var navigationState: HomeFragmentState = HomeFragmentState.DEFAULT_STATE

    internal fun hasNavigationState() = navigationState != HomeFragmentState.DEFAULT_STATE

    override fun init(parent: View, savedState: Bundle?) {
        // A null Bundle, a missing key or a value of another type all fall back to DEFAULT_STATE,
        // through the safe cast and the elvis operator.
        navigationState = savedState?.run {
            getSerializable(NAVIGATION_STATE_TAG) as? HomeFragmentState
        } ?: HomeFragmentState.DEFAULT_STATE

        dim = parent.findViewById(R.id.fragment_home_dim)
        primaryButton = parent.findViewById(R.id.fragment_home_primary_button)
        primaryView = parent.findViewById(R.id.fragment_home_primary_container)
        secondaryButton = parent.findViewById(R.id.fragment_home_secondary_button)
        secondaryView = parent.findViewById(R.id.fragment_home_secondary_container)
        // The container is the direct parent of the primary button
        container = primaryButton!!.parent as View
    }

    override fun free() {
        dim = null
        primaryButton = null
        primaryView = null
        secondaryButton = null
        secondaryView = null
        container = null
    }

    /**
     * Returns the taller of the two buttons, for example 120 when the heights are 96 and 120.
     */
    internal fun height(): Int {
        if (!isAttached) {
            return 0
        }

        return maxOf(primaryButton!!.height, secondaryButton!!.height)
    }

    /**
     * Returns true only when a panel was recorded as open and has now been closed. animType
     * applies to the panel slide, but the dim always fades with ANIMATE.
     */
    internal fun hidePrimaryAndSecondaryViews(animType : ViewUtils.AnimationMode): Boolean {
        if (!isAttached) {
            return false
        }

        when (navigationState) {
            HomeFragmentState.DISPLAY_PRIMARY -> {
                hidePrimaryView(animType)
                setDimVisibility(false, ViewUtils.AnimationMode.ANIMATE)
                navigationState = HomeFragmentState.DEFAULT_STATE
                return true
            }
            HomeFragmentState.DISPLAY_SECONDARY -> {
                hideSecondaryView(animType)
                setDimVisibility(false, ViewUtils.AnimationMode.ANIMATE)
                navigationState = HomeFragmentState.DEFAULT_STATE
                return true
            }
            else -> return false
        }
    }

    /**
     * Fades the dim view in or out, using the mode the caller gives.
     */
    internal fun setDimVisibility(visible: Boolean, animType : ViewUtils.AnimationMode) {
        if (!isAttached) {
            return
        }

        if (visible) {
            ViewUtils.AnimationBuilder.of(dim, ViewUtils.AnimationType.FADE_IN).setMode(animType).start()
        } else {
            ViewUtils.AnimationBuilder.of(dim, ViewUtils.AnimationType.FADE_OUT).setMode(animType).start()
        }
    }

    internal fun showPrimaryView(animType : ViewUtils.AnimationMode) {
        if (!isAttached) {
            return
        }

        ViewUtils.AnimationBuilder.of(primaryView, ViewUtils.AnimationType.SLIDE_IN_Y).setMode(animType).start()
        // The arrow goes in the second drawable slot of the primary button: a bottom arrow while
        // the panel is shown, and a top arrow once it is hidden.
        primaryButton!!.setSideDrawables(0, R.drawable.ic_action_arrow_bottom)
    }

    internal fun hidePrimaryView(animType : ViewUtils.AnimationMode) {
        if (!isAttached) {
            return
        }

        ViewUtils.AnimationBuilder.of(primaryView, ViewUtils.AnimationType.SLIDE_DOWN).setMode(animType).start()
        primaryButton!!.setSideDrawables(0, R.drawable.ic_action_arrow_top)
    }

    internal fun showSecondaryView(animType : ViewUtils.AnimationMode) {
        if (!isAttached) {
            return
        }

        ViewUtils.AnimationBuilder.of(secondaryView, ViewUtils.AnimationType.SLIDE_IN_Y).setMode(animType).start()
        // The secondary button carries its arrow in the first drawable slot instead, mirroring the
        // primary button.
        secondaryButton!!.setSideDrawables(R.drawable.ic_action_arrow_bottom, 0)
    }

    internal fun hideSecondaryView(animType : ViewUtils.AnimationMode) {
        if (!isAttached) {
            return
        }

        ViewUtils.AnimationBuilder.of(secondaryView, ViewUtils.AnimationType.SLIDE_DOWN).setMode(animType).start()
        secondaryButton!!.setSideDrawables(R.drawable.ic_action_arrow_top, 0)
    }
}
