/*
 * Bridges the gwtasync Observable type to RxJava Flowables, and turns a single list into a stream
 * of its elements that emits and removes items one at a time.
 */
package com.talrerel.osmose.core.controller.utils

import com.talrerel.gwtasync.rx.Observable
import com.talrerel.gwtasync.rx.Observer
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

object RxUtils {
    fun <T : Any> toRxObservable(source: Observable<T>): Flowable<T> {
        val subject = io.reactivex.subjects.PublishSubject.create<T>()
        // The source is subscribed as soon as this method runs and a PublishSubject does not
        // replay, so values arriving before a downstream subscriber are lost; only onNext is
        // relayed.
        val subscription = source.subscribe(object : Observer<T> {
            override fun onNext(value: T) {
                subject.onNext(value)
            }
        })

        // Cancelling downstream unsubscribes from the source; BUFFER queues values without bound
        // and observeOn delivers them on computation threads.
        return subject.toFlowable(BackpressureStrategy.BUFFER).doOnCancel(object : Action {
            override fun run() {
                subscription.unsubscribe()
            }
        }).observeOn(Schedulers.computation())
    }

    // Force optimized for lists
    fun <DOWN : Any> toOptimizedFlowable(input: Single<MutableList<DOWN>>) : Flowable<DOWN> {

        return input.toFlowable().compose<DOWN>(OptimizedListTransformer())
    }

    class OptimizedListTransformer<DOWN : Any> : FlowableTransformer<MutableList<DOWN>, DOWN> {

        override fun apply(upstream: Flowable<MutableList<DOWN>>): Publisher<DOWN> {
            return upstream.flatMap { downs ->
                Flowable.create(FlowableOnSubscribe<DOWN> { emitter ->
                    try {
                        val iterator = downs.iterator()
                        // The input list is consumed: for [a, b, c] cancelled after a, the list is
                        // left as [b, c]. A list whose iterator cannot remove fails through the
                        // catch after emitting its first item.
                        while (iterator.hasNext() && !emitter.isCancelled) {
                            emitter.onNext(iterator.next())
                            iterator.remove()
                        }
                    } catch (e: Exception) {
                        if (!emitter.isCancelled) {
                            emitter.onError(e)
                        }
                    }

                    if (!emitter.isCancelled) {
                        emitter.onComplete()
                    }
                }, BackpressureStrategy.BUFFER)
            }
        }
    }
}
