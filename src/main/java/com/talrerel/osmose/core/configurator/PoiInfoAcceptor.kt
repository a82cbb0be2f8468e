package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.functions.Consumer

/** Call the delegate for a new [PointOfInformation] to be selected. */
internal class PoiInfoAcceptor(private val controller: ConfiguratorControllerImpl) :
    Consumer<Optional<PointOfInformation>> {
    /**
     * The Optional reaches the UI unchanged, whether or not it holds a point.
     */
    override fun accept(it: Optional<PointOfInformation>) =
        controller.ui.onPointOfInformationSelected(it)
}
