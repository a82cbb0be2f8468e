/*
 * Refreshes the home view's details panel in animated mode and changes nothing else.
 */
package com.talrerel.osmose.android.activities.home

import com.talrerel.osmose.android.util.ViewUtils

internal object StartAnimation : (HomeFragmentView) -> Unit {
    override fun invoke(view: HomeFragmentView) {
        view.details.refresh(ViewUtils.AnimationMode.ANIMATE)
    }
}
