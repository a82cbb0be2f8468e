/*
 * Hosts the projects fragment inside the shared base activity. onCreate adds the fragment once
 * with the PROJECTS_IN_ACTIVITY key, and startedControllers adds that same key to the base list.
 * onStart marks the projects navigation item and onResume reports the screen to analytics.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.projects.ProjectsFragmentFactory
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.platform.Analytics

/** Wraps the projects fragment in a [BaseActivity]. */
class ProjectsActivity
    : BaseActivity() {

    /** From [BaseActivity.onCreate]. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager already holds the tagged fragment, so a second
        // copy is not added.
        if (supportFragmentManager.findFragmentByTag(PROJECTS_FRAGMENT_TAG) == null) {
            super.setFragment(ProjectsFragmentFactory.newInstance(
                                  BaseController.ControllerInstanceKey.PROJECTS_IN_ACTIVITY),
                              PROJECTS_FRAGMENT_TAG)
        }
    }

    /** From [BaseActivity.startedControllers]. */
    override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
        // Extends the base list instead of replacing it, so the base controllers stay started
        // alongside the projects one.
        val controllers = super.startedControllers()
        controllers.add(BaseController.ControllerInstanceKey.PROJECTS_IN_ACTIVITY)
        return controllers
    }

    /** From [BaseActivity.onStart]. */
    override fun onStart() {
        // Set before super.onStart so the item is already current when the base start logic runs.
        setCurrentNavigationItem(NavigationItem.findByType(
            NavigationItem.Type.PROJECTS))
        super.onStart()
    }

    /** From [BaseActivity.onResume]. */
    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(Analytics.AnalyticsScreen.PROJECTS)
    }

    companion object {

        /** Tag associated with the projects fragment hosted in this activity. */
        private val PROJECTS_FRAGMENT_TAG = "projects_fragment_tag"

    }

}
