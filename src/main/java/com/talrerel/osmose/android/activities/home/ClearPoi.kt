package com.talrerel.osmose.android.activities.home

import com.talrerel.osmose.android.util.ViewUtils

/**
 * Takes the point of information off the screen: its details panel is hidden.
 */
internal object ClearPoi : (HomeFragmentView) -> Unit {
    override fun invoke(view: HomeFragmentView) {
        view.details.hide(ViewUtils.AnimationMode.ANIMATE)
    }
}
