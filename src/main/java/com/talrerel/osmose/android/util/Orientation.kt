package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.pm.ActivityInfo
import com.talrerel.osmose.android.medley.R

/**
 * Locks the screen orientation of [activity] to the one the device is used in: landscape (either
 * way up) on tablets, portrait on phones.
 */
fun lockOrientationForDevice(activity: Activity) {
    activity.requestedOrientation = if (activity.resources.getBoolean(R.bool.is_tablet)) {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
