/*
 * Keeps Disposables grouped under caller-chosen keys so they can be replaced, appended or disposed
 * per key or all at once. setSubscription replaces a key's group with one new Disposable, add
 * appends to it, cancelSimple disposes and drops one key, and unsubscribe disposes everything and
 * empties the map; the remaining methods forward to these.
 */
package com.talrerel.osmose.core.controller.utils

import com.google.common.collect.Lists
import io.reactivex.disposables.Disposable

class SubscriptionHelper {
    private val subscriptions = HashMap<Any, MutableList<Disposable>>()

    fun setSubscription(key: Any, subscription: () -> Disposable) {
        var subscriptionList = subscriptions[key]
        if(subscriptionList == null) {
            subscriptionList = ArrayList()
            subscriptions[key] = subscriptionList
        }
        // Old Disposables are disposed before the supplier is invoked, so a subscription created
        // in the lambda starts only after the previous ones for that key are stopped.
        synchronized(subscriptionList) {
            for(b in subscriptionList) {
                if(!b.isDisposed)
                    b.dispose()
            }
            subscriptionList.clear()
            subscriptionList.add(subscription())
        }
    }

    /**
     * Here the Disposable already exists before the old ones are disposed, unlike the supplier
     * form.
     */
    fun setSubscription(key: Any, subscription: Disposable) {
        setSubscription(key) { subscription }
    }

    // The other names the callers use for the same operations.
    fun subscribe(key: Any, subscription: () -> Disposable) = setSubscription(key, subscription)

    fun initSubscriptionSingle(key: Any, subscription: () -> Disposable) = setSubscription(key, subscription)

    fun set(key: Any, subscription: () -> Disposable) = setSubscription(key, subscription)

    fun register(key: Any, subscription: () -> Disposable) = setSubscription(key, subscription)

    fun put(key: Any, subscription: Disposable) = setSubscription(key, subscription)
    fun replaceSubscription(key: Any, subscription: Disposable) = setSubscription(key, subscription)

    /**
     * Invokes the supplier at once and appends, disposing nothing.
     */
    fun add(key: Any, subscription: () -> Disposable) = add(key, subscription())

    fun cancel(key: Any) = cancelSimple(key)

    fun unsubscribe(key: Any) = cancelSimple(key)

    /**
     * Both forward to the no-argument unsubscribe, so they clear every key.
     */
    fun cancelAll() = unsubscribe()

    fun unsubscribeAll() = unsubscribe()

    /**
     * Adds an element to the subscription list of an identifier.
     */
    fun add(key: Any, subscription: Disposable) {
        // Unlike setSubscription, this keeps what the key already holds.
        var subscriptionList = subscriptions[key]
        if(subscriptionList == null) {
            subscriptionList = Lists.newArrayList()
            subscriptions[key] = subscriptionList
        }
        subscriptionList.add(subscription)
    }

    /**
     * Missing keys are ignored; already disposed entries are skipped, then the key is removed so a
     * later add starts a fresh list.
     */
    fun cancelSimple(key: Any) {
        if(subscriptions.containsKey(key)) {
            val subscriptionList = subscriptions[key]!!
            for (b in subscriptionList) {
                if (!b.isDisposed)
                    b.dispose()
            }
            subscriptions.remove(key)
        }
    }

    fun unsubscribe() {
        for (subscriptionList in subscriptions.values) {
            for (b in subscriptionList) {
                if (!b.isDisposed)
                    b.dispose()
            }
        }
        subscriptions.clear()
    }
}
