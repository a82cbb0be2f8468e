/*
 * Maps each touched information point to its POI, read from the POI cache, and hands it to the UI
 * wrapped in an Optional.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

/** Create a subscription to automatically find out when an [InfoPointData] is selected. */
internal class ModeInfoSubscriber(private val controller: ConfiguratorControllerImpl) :
    () -> Disposable {
    /**
     * Lookups run on the computation scheduler; an unknown configuration gives an empty flow, so
     * the UI gets no call.
     */
    override fun invoke(): Disposable =
        RxUtils.toRxObservable(CommandService.modeInfoStatus())
            .flatMap(PoiInfoFlowFactory(controller))
            .map(PoiInfoOptionalWrapper.instance)
            .subscribe(
                PoiInfoAcceptor(controller),
                PoiInfoErrorHandler(controller)
            )
}
