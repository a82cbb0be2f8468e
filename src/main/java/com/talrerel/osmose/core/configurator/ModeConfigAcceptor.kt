package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.visualization.gdxengine.manager.POISelector.ConfigPointData
import io.reactivex.functions.Consumer

/** Forward the newly selected [ConfigPointData], if any, to the UI. */
internal class ModeConfigAcceptor(private val controller: ConfiguratorControllerImpl) :
    Consumer<ConfigPointData> {
    /**
     * A null point is dropped instead of forwarded, so the UI only hears of actual selections.
     */
    override fun accept(configPointData: ConfigPointData?) {
        configPointData?.let(controller.ui::onPointOfConfigurationSelected)
    }
}
