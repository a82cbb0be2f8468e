package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

/** Create a subscription to automatically find out when a [ConfigPointData] is selected. */
internal class ModeConfigSubscriber(private val controller: ConfiguratorControllerImpl) :
    () -> Disposable {
    /**
     * The stream goes through compose with the configuration threads before subscribing. Dispose the
     * returned handle to stop forwarding selections.
     */
    override fun invoke(): Disposable =
        RxUtils.toRxObservable(CommandService.modeConfigStatus())
            .compose(Controller.get().configurationThreads)
            .subscribe(
                ModeConfigAcceptor(controller),
                ModeConfigErrorHandler(controller)
            )
}
