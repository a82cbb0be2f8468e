/*
 * Asks the controller to refresh PRICE_CONFIGURABLE each time it is invoked, and holds no state.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp as ControllerBridge

internal object PriceConfigurableNotifier : () -> Unit {
    override fun invoke() {
        Controller.get().refresh(ControllerBridge.Refreshable.PRICE_CONFIGURABLE)
    }
}
