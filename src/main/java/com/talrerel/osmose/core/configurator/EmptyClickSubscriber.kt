/*
 * Subscribes to the command service's empty-click status stream and hands each value to an
 * EmptyClickHandler on the controller's scheduler.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

internal class EmptyClickSubscriber(val controller: ConfiguratorControllerImpl) : () -> Disposable {
    override fun invoke(): Disposable {
        // Each call opens a new subscription, and the caller keeps the returned Disposable to stop
        // it.
        return RxUtils.toRxObservable(CommandService.emptyClicStatus()).observeOn(Controller.get().scheduler())
            .subscribe(EmptyClickHandler(this))
    }
}
