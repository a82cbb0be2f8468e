/*
 * Subscribes to the scene's selection-status stream and runs SelectionHandler on the controller's
 * scheduler for each selection.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

internal class SelectionSubscriber(val controller: ConfiguratorControllerImpl) : () -> Disposable {
    override fun invoke(): Disposable {
        // Each call opens a new subscription, and the caller keeps the returned Disposable to stop
        // it.
        return RxUtils.toRxObservable(CommandService.selectionStatus()).observeOn(Controller.get().scheduler())
            .subscribe(SelectionHandler(this))
    }
}
