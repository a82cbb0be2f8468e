/*
 * Shows the about screen by putting a single about fragment into the shared base activity layout.
 * The back arrow is used as the home action, no drawer entry is marked as current, and the screen
 * is reported to analytics on each resume.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.AboutFragment
import com.talrerel.osmose.android.platform.Analytics

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tag = "about_fragment_tag"
        // The tag lookup stops a second fragment from being added when the activity is recreated
        // and the fragment manager has already restored the first one.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            super.setFragment(AboutFragment.newInstance(), tag)
        }

        setDrawerHomeBehavior(BaseActivity.HomeBehavior.BACK)
    }

    override fun onStart() {
        // Clears the drawer selection before the base onStart runs.
        setCurrentNavigationItem(null)
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(Analytics.AnalyticsScreen.ABOUT)
    }

    companion object {
        @JvmStatic
        fun newIntent(parent: Activity): Intent =
            Intent(parent, AboutActivity::class.java)
    }
}
