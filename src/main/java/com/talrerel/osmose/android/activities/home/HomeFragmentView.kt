/*
 * Binds the home screen's photo pager, its previous and next arrows, a details popup, a button
 * group and a search button, and sets the pager's scroll direction from the orientation. bindViews
 * attaches the arrows before handing them to the pager. free undoes this in reverse: the pager
 * lets go of the arrows before they detach, then the buttons and the popup detach.
 */
package com.talrerel.osmose.android.activities.home

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.popup.ArrowNavigator as AlbumArrows
import com.talrerel.osmose.android.util.popup.ItemPopup as PopUpBasic
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.style.PhotoStyle

class HomeFragmentView(root: View) : FragmentViewContent(root) {
    internal val buttons = HomeFragmentViewButtons()
    internal val details = PopUpBasic("HomeFragmentPopup")
    /**
     * Given the ids of the next and previous icons, which it looks up once attached to the root.
     */
    internal val arrows = AlbumArrows(
        "HomeFragmentSliderArrows",
        R.id.fragment_home_next_icon,
        R.id.fragment_home_previous_icon
    )
    private var externalPageChangeListener: ViewPager.OnPageChangeListener? = null

    lateinit var pager: FixedViewPager
    internal lateinit var defaultBackground: TalrerelImageView
    private lateinit var searchButtonContainer: View
    lateinit var searchButton: View

    override fun bindViews(savedState: Bundle?) {
        val root = super.root
        pager = root.findViewById(R.id.fragment_home_photopager)

        // Arrows are only kept in landscape, and only when enabled by configuration
        val shouldDisableArrows = !isLandscape || !resources.getBoolean(R.bool.enable_home_page_arrows)

        // In portrait the pages scroll vertically with a separator margin. In landscape they page
        // horizontally and no margin is set here.
        pager.setVertical(!isLandscape)
        if (!isLandscape) {
            pager.setPageMargin(resources.getDimensionPixelOffset(R.dimen.home_pages_separator_size))
        }
        if (shouldDisableArrows) {
            pager.disableArrows()
        }
        // Attached and given to the pager even when disabled, so free can detach them in every
        // case.
        arrows.attach(root, savedState)
        pager.setAlbumArrows(arrows)
        defaultBackground = root.findViewById(R.id.fragment_home_default_background)
        buttons.attach(root, savedState)
        details.attach(root.findViewById(R.id.fragment_home_details_container), savedState)
        searchButton = root.findViewById(R.id.fragment_home_search_button)
        searchButtonContainer = root.findViewById(R.id.fragment_home_search_button_container)
    }

    override fun free() {
        externalPageChangeListener?.let { pager.removeOnPageChangeListener(it) }
        // Cleared before arrows.detach so the pager never holds arrows that have already let go of
        // their views.
        pager.setAlbumArrows(null)
        arrows.detach()
        buttons.detach()
        details.detach()
    }

    companion object {
        /**
         * Built once in the companion and shared by every instance. Glide's sizeMultiplier rejects
         * values outside 0 to 1, so ResourceUtils.scaleFactor must lie in that range.
         */
        internal val GLIDE_OPTIONS: RequestOptions = GlideUtils.lockOrientationForDevice(PhotoStyle.CENTER_CROP)
            .sizeMultiplier(ResourceUtils.scaleFactor)
    }
}
