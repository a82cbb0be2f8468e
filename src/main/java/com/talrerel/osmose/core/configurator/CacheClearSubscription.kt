/*
 * Clears the configurator's cache off the calling thread: each call starts a fire-and-forget
 * Completable on the computation scheduler and returns its Disposable.
 */
package com.talrerel.osmose.core.configurator

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable

internal class CacheClearSubscription internal constructor(
    private val configurator: ConfiguratorControllerImpl,
) : () -> Disposable {

    override fun invoke(): Disposable {
        return Completable.fromAction { configurator.cache.clear() }
            .subscribeOn(Schedulers.computation())
            .subscribe()
    }
}
