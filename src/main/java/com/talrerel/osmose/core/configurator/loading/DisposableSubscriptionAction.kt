/*
 * Subscribes to the given Single so that onFinish runs after success, after error, or when the
 * subscription is disposed. Disposal calls onDispose before onFinish, and only success clears the
 * shared pending actions list.
 */
package com.talrerel.osmose.core.configurator.loading

import io.reactivex.Single
import io.reactivex.disposables.Disposable

internal class DisposableSubscriptionAction constructor(
        private val single: Single<Any>, private val onDispose: () -> Unit, private val onFinish: () -> Unit, private val pendingActions: MutableList<() -> Unit>) : () -> Disposable {
    override fun invoke(): Disposable = single
            .doOnDispose {
                onDispose()
                onFinish()
            }
            .subscribe(
                    {
                        pendingActions.clear()
                        onFinish()
                    },
                    {
                        onFinish()
                    }
            )
}
