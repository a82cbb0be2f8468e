/*
 * Runs OpeningModeAction once, 300 milliseconds after being invoked, with the values given at
 * construction.
 */
package com.talrerel.osmose.core.configurator

import java.util.concurrent.TimeUnit

import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey
import io.reactivex.Completable
import io.reactivex.disposables.Disposable

internal class TimerSubscriber(
    private val controller: ConfiguratorControllerImpl,
    private val values: Map<ConfiguratorStateKey, Any?>
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The action runs on the computation scheduler rather than the controller's, and disposing
        // the result before the delay ends cancels it.
        return Completable.timer(300L, TimeUnit.MILLISECONDS).andThen(Completable.fromAction(OpeningModeAction(controller, values)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()))
            .subscribe()
    }
}
