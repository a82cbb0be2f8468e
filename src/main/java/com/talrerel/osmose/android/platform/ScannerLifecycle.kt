package com.talrerel.osmose.android.platform

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The screens of the scan flow while they are started: the barcode scanner and the activity that
 * opens the links read from codes (and deep links). Activities are held weakly, so a screen that
 * is never unregistered does not leak.
 */
object ScannerLifecycle {

    private val started = ArrayList<WeakReference<Activity>>()

    /** Records [activity] as started; registering it again keeps a single entry. */
    @JvmStatic
    fun register(activity: Activity) {
        synchronized(started) {
            started.removeAll { it.get() == null }
            if (started.none { it.get() === activity }) {
                started.add(WeakReference(activity))
            }
        }
    }

    /** Forgets [activity]; nothing happens when it was not registered. */
    @JvmStatic
    fun unregister(activity: Activity) {
        synchronized(started) {
            started.removeAll { it.get() == null || it.get() === activity }
        }
    }

}
