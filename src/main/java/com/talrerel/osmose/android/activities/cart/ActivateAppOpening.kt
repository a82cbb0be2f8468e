/*
 * Runs as an RxJava action that opens the app from the controller's base activity, passing along
 * the store-mode flag.
 */
package com.talrerel.osmose.android.activities.cart

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.functions.Action

class ActivateAppOpening(private val timer: CreateStoreModeTimer) : Action {
    override fun run() {
        AppOpeningManager.openApp(timer.mode.controller.baseActivity, timer.mode.storeMode)
    }
}
