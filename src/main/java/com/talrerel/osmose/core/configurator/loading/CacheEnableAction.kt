/*
 * Re-enables the configurator cache asynchronously: invoking it runs an already-complete
 * Completable through a zero-millisecond CompletableDelay on the computation scheduler. Its
 * completion then calls cacheEnabler.setEnabled(true, true) on that scheduler's thread. The
 * returned Disposable lets the caller cancel the re-enable before it runs.
 */
package com.talrerel.osmose.core.configurator.loading

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.operators.completable.CompletableDelay
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class CacheEnableAction(
    private val configuratorModel: ConfiguratorModel
) : () -> Disposable {
    override fun invoke(): Disposable {
        // Delayed completion on the computation scheduler, then the cache is re-enabled
        val completable = Completable.complete()
        val unit = TimeUnit.MILLISECONDS
        val scheduler = Schedulers.computation()
        ObjectHelper.requireNonNull(unit, "unit is null")
        ObjectHelper.requireNonNull(scheduler, "scheduler is null")
        // Building CompletableDelay directly still goes through RxJavaPlugins.onAssembly, so
        // assembly hooks apply.
        return RxJavaPlugins.onAssembly(CompletableDelay(completable, 0L, unit, scheduler, false))
            .subscribe(Action {
                configuratorModel.controller()!!.cacheEnabler.setEnabled(true, true)
            })
    }
}
