package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

/** Create a subscription to automatically find out if there has been an update to the POIs in "Info" mode. */
internal class InfoStatusSubscriber(private val controller: ConfiguratorControllerImpl) :
    () -> Disposable {
    /**
     * The stream goes through compose with the configuration threads before subscribing. Keep the
     * returned handle and dispose it to stop updating info points.
     */
    override fun invoke(): Disposable =
        RxUtils.toRxObservable(CommandService.infoStatus())
            .compose(Controller.get().configurationThreads)
            .subscribe(
                InfoStatusAcceptor(controller),
                InfoStatusErrorHandler(controller)
            )
}
