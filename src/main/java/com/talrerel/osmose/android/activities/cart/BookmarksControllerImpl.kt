/*
 * Handles the bookmarks screen's controller events. initController records the fragment opening
 * mode and marks the controller ready, instance state is saved only once it is ready, and tapping
 * a bookmarked furniture opens the catalog activity on that item.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.model.objects.server.Furniture

class BookmarksControllerImpl(instanceKey: ControllerInstanceKey) : BaseControllerImpl(instanceKey), BookmarksController {
    override fun initController(openingMode: BaseFragment.FragmentMode) {
        setFragmentOpeningMode(openingMode)
        ready = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Before initController has run, the superclass save is skipped, so nothing is written to
        // the bundle for an uninitialised controller.
        if (!isReady) {
            return
        }
        super.onSaveInstanceState(outState)
    }

    override fun onFurnitureClicked(item: Furniture) {
        // The company is looked up from the furniture's catalog so the CatalogItem can carry it.
        // The bookmarks title string is passed wrapped in Optional.of.
        val provider = ParametricModelProvider.catalogModel()
        val company = provider.getCompany(item.catalog())
        CatalogActivity.start(
                this.baseActivity, CatalogItem(
                item.catalog(), company, item.id(),Optional.of(getString(R.string.title_activity_bookmarks))
        )
        )
    }
}
