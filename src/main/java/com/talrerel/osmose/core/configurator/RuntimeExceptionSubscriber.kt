/*
 * Subscribes to the command service's runtime-exception stream on the controller's scheduler.
 * Items go to RuntimeExceptionLogger, and a stream error goes to RuntimeThrowableLogger.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

internal class RuntimeExceptionSubscriber(val controller: ConfiguratorControllerImpl) : () -> Disposable {
    override fun invoke(): Disposable {
        // Each call makes a new subscription, and the caller keeps its Disposable to stop it.
        return RxUtils.toRxObservable(CommandService.getRuntimeExceptionListener()).observeOn(Controller.get().scheduler())
            .subscribe(
                RuntimeExceptionLogger(this),
                RuntimeThrowableLogger(this)
            )
    }
}
