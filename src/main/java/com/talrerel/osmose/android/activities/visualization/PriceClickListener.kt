package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * A click on the price in the top bar opens the recap of the prices, when the price details are
 * enabled (the price's icon shows it).
 */
internal object PriceClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ModelConfiguration.enableConfiguratorPriceDetailsPopup) {
            Controller.configurator().ui().openRecap(ConfiguratorUIListener.RecapStyle.ONLY)
        }
    }
}
