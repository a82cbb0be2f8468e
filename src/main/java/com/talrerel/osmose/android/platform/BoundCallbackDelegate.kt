package com.talrerel.osmose.android.platform

import android.app.Activity
import com.google.common.base.Optional

/**
 * Holds, for each screen lifecycle, the callback object bound to it (for the scan flow: the
 * configurator's controller while its screen is bound), and lets the scanner screen attach itself
 * to that lifecycle while it is resumed.
 */
object BoundCallbackDelegate {

    private val bindings = HashMap<Any, Any>()

    /** The lifecycle of the scan-flow screens. */
    @JvmStatic
    fun scannerLifecycle(): ScannerLifecycle = ScannerLifecycle

    /** Binds [callback] to [lifecycle], replacing the one bound before; absent clears it. */
    @JvmStatic
    fun bindActivity(lifecycle: Any, callback: Optional<out Any>) {
        synchronized(bindings) {
            if (callback.isPresent) {
                bindings[lifecycle] = callback.get()
            } else {
                bindings.remove(lifecycle)
            }
        }
    }

    /** The callback bound to [lifecycle], if any. */
    @JvmStatic
    fun boundActivity(lifecycle: Any): Optional<Any> = synchronized(bindings) {
        Optional.fromNullable(bindings[lifecycle])
    }

    /** Attaches the scanner screen [activity] to the scan-flow lifecycle. */
    @JvmStatic
    fun attach(activity: Activity) {
        scannerLifecycle().register(activity)
    }

    /** Detaches the scanner screen [activity] from the scan-flow lifecycle. */
    @JvmStatic
    fun detach(activity: Activity) {
        scannerLifecycle().unregister(activity)
    }
}
