/*
 * Switches the home view between its pager and a default background image, and loads that image
 * through Glide only when the background is being shown.
 */
package com.talrerel.osmose.android.activities.home

import android.view.View
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.medley.R

internal class ToggleBackground(private val showBackground: Boolean) : (HomeFragmentView) -> Unit {
    override fun invoke(view: HomeFragmentView) = view.run {
        // Only acts when the background's visibility differs from the requested one
        if (showBackground == (defaultBackground.visibility == View.GONE)) {
            // The pager and the background always end up with opposite visibility.
            pager.visibility = if (showBackground) View.GONE else View.VISIBLE
            defaultBackground.visibility = if (showBackground) View.VISIBLE else View.GONE

            if (showBackground)
                defaultBackground.set(
                    Glide.with(defaultBackground.context)
                        .load(R.drawable.default_background_home)
                        .apply(HomeFragmentView.GLIDE_OPTIONS)
                )
        }
    }
}
