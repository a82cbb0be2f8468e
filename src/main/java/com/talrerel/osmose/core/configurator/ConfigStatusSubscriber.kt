package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

/** Create a subscription to automatically find out if the points in "Config" mode were updated. */
internal class ConfigStatusSubscriber(private val controller: ConfiguratorControllerImpl) :
    () -> Disposable {
    /**
     * The stream goes through compose with the configuration threads before subscribing. Keep the
     * returned handle and dispose it to stop updating config points.
     */
    override fun invoke(): Disposable =
        RxUtils.toRxObservable(CommandService.configStatus())
            .compose(Controller.get().configurationThreads)
            .subscribe(
                ConfigStatusAcceptor(controller),
                ConfigStatusErrorHandler(controller)
            )
}
