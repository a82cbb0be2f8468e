package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.server.Furniture

/** The bookmarked furnitures (BOOKMARKS_*): a click opens the furniture in the catalogue. */
interface BookmarksController : BaseController {

    /** Makes the controller ready; its fragments open in [openingMode]. */
    fun initController(openingMode: BaseFragment.FragmentMode)

    fun onFurnitureClicked(item: Furniture)
}
