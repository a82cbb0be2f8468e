/*
 * Shows the bookmarks list inside the shared base activity. It hosts one tagged bookmark fragment
 * in normal mode, adds the in-activity bookmarks controller to the base controller list, and marks
 * the bookmarks drawer entry as current on start. Navigating up acts like pressing back.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BookmarkFragments
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.platform.Analytics

class BookmarksActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tag = "bookmark_fragment_tag"
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            // Requests the bookmark fragment in NORMAL mode; it is created only when no fragment
            // with this tag has been restored.
            val fragment = BookmarkFragments.builder.newInstance(BaseFragment.FragmentMode.NORMAL)
            super.setFragment(fragment, tag)
        }
    }

    /**
     * Appends BOOKMARKS_IN_ACTIVITY to the base keys so the base class starts that controller for
     * this screen.
     */
    override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
        val list = super.startedControllers()
        list.add(BaseController.ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY)
        return list
    }

    override fun onStart() {
        setCurrentNavigationItem(NavigationItem.findByType(NavigationItem.Type.BOOKMARKS))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(Analytics.AnalyticsScreen.FAVORITE)
    }

    /**
     * Treats up navigation as a back press and returns true to report that it has been handled.
     */
    override fun onNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object
}
