package com.talrerel.osmose.core.controller.utils

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import java.util.concurrent.TimeUnit

/** Runs tasks later on a scheduler (the UI thread by default); the pending ones can be cancelled. */
class TaskHandler(private val scheduler: Scheduler = AndroidSchedulers.mainThread()) {
    private val pending = CompositeDisposable()

    /** Runs [task] after [delayMillis]. */
    fun post(delayMillis: Long, task: () -> Unit) {
        val observer = object : DisposableCompletableObserver() {
            override fun onComplete() {
                pending.delete(this)
                task()
            }

            override fun onError(e: Throwable) {
                pending.delete(this)
            }
        }
        pending.add(observer)
        Completable.timer(delayMillis, TimeUnit.MILLISECONDS, scheduler).subscribe(observer)
    }

    /** Drops every task not run yet. */
    fun cancelAll() = pending.clear()
}
