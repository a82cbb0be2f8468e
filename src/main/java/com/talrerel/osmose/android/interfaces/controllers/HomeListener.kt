package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment

/** A view of the home screen, told by the [HomeController] what changed. */
interface HomeListener {
    /** The slides are loaded: [HomeController.data] holds them. */
    fun onDataLoaded()

    /** Another view selected a slide ([HomeController.HomeData.slide]). */
    fun onSlideSelectionChanged(type: HomeSlideGridFragment.HomeSlideSelectionType)

    /** The selected point of information changed, or was cleared. */
    fun onPoiUpdated()

    /** A shortcut asked for the next page. */
    fun onNextPage()
}
