/*
 * Saves the store-mode preference and hides the keyboard. It then registers a timer under the key
 * "StoreModeStarter" in the controller's subscriptions, so the app opening follows later.
 */
package com.talrerel.osmose.android.activities.cart

import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.ViewUtils

class ActivateStoreMode(
        val controller: SettingsControllerImpl,
        val storeMode: Boolean
) : () -> Unit {
    override fun invoke() {
        AppPreferences.setBoolean(controller.baseActivity, "STORE_MODE", storeMode)
        ViewUtils.hideKeyboard(controller.baseActivity)
        controller.subscriptions.add("StoreModeStarter", CreateStoreModeTimer(this))
    }
}
