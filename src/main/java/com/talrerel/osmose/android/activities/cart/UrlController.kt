/*
 * Opens links read from barcodes in LinkActivity inside the app. The isEnabled flag in linkState
 * lets only one barcode through. The first valid detection turns it off, and only onPause2 or
 * onResume turns it back on. This keeps a barcode the camera sees many times in a row from
 * starting LinkActivity repeatedly.
 */
package com.talrerel.osmose.android.activities.cart

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BarcodesController
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey

class UrlController(instanceKey: ControllerInstanceKey) :
    BaseController(instanceKey),
    BarcodesController {
    /**
     * Holds the gate flag and the last URL that was accepted.
     */
    private val linkState: BarcodesController.BarcodeData = BarcodesController.BarcodeData()

    override fun init() {
        setFragmentOpeningMode(BaseFragment.FragmentMode.NORMAL)
        ready = true
    }

    // region -- Barcodes

    override fun onPause2() {
        super.onPause2()

        linkState.isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        linkState.isEnabled = true
    }

    override fun onBarcodeDetected(barcode: String?) {
        // Null or empty barcodes are ignored, and so is any barcode that arrives while the gate is
        // closed.
        if (linkState.isEnabled && barcode != null && !barcode.isEmpty()) {
            // Closed before the activity starts, so detections arriving in the meantime are
            // dropped.
            linkState.isEnabled = false
            linkState.url = Optional.of(barcode)

            // Open the detected link internally
            val activity: Activity = baseActivity
            // Marks the next LinkActivity opening as internal, before the intent is launched.
            LinkActivity.setOpenedExternally(false)
            val intent = Intent(activity, LinkActivity::class.java)
            intent.putExtra("LinkInternalOpeningKey", true)
            // The raw barcode text is parsed as the intent's URI without any further checks.
            intent.data = Uri.parse(barcode)
            activity.startActivity(intent)
        }
    }

    // endregion
}
