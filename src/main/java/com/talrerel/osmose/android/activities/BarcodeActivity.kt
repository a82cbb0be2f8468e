/*
 * Shows the barcode scanning screen inside the shared base activity. It adds the barcodes
 * controller to the base list of started controllers and hosts one tagged fragment built by the
 * barcode factory. On resume it attaches to BoundCallbackDelegate and reports the screen to
 * analytics, and on stop it detaches. Other activities open it through the companion's start
 * function.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.BarcodeFragmentFactory
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.Analytics
import com.talrerel.osmose.android.platform.BoundCallbackDelegate

class BarcodeActivity : BaseActivity() {

    /**
     * Adds BARCODES to the keys gathered by the base class, so that controller runs alongside the
     * defaults for as long as this activity runs.
     */
    override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
        val list = super.startedControllers()
        list.add(BaseController.ControllerInstanceKey.BARCODES)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tag = "barcode_fragment_tag"
        // Creates the fragment only on first launch; after recreation the restored fragment with
        // this tag is reused.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val fragment = BarcodeFragmentFactory.newInstance()
            super.setFragment(fragment, tag)
        }

        setTitle(R.string.title_activity_qrcodes)
        setDrawerHomeBehavior(BaseActivity.HomeBehavior.BACK)
    }

    override fun onStart() {
        // no corresponding item in the drawer

        setCurrentNavigationItem(null)
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Attaches this activity on every resume; the matching detach happens in onStop.
        BoundCallbackDelegate.attach(this)
        Analytics.trackScreen(Analytics.AnalyticsScreen.QRCODE)
    }

    override fun onStop() {
        super.onStop()
        BoundCallbackDelegate.detach(this)
    }

    companion object {
        /** Starts the scanner from [activity]. */
        fun start(activity: Activity) = LaunchBarcodeAction(activity).invoke()

        /**
         * Wraps the launch as a () -> Unit function object, so it can be passed wherever a plain
         * callback is expected; start builds one and invokes it at once.
         */
        class LaunchBarcodeAction(private val activity: Activity) : () -> Unit {
            override fun invoke() {
                val intent = Intent(activity, BarcodeActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }
}
