package com.talrerel.osmose.core.configurator

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The configurator's listeners, each registered once; each event goes to the listeners that
 * implement its interface, in registration order.
 */
internal class ConfiguratorListeners {
    private val listeners = CopyOnWriteArrayList<Any>()

    fun add(listener: Any) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: Any) {
        listeners.remove(listener)
    }

    fun <T> forEach(type: Class<T>, action: (T) -> Unit) {
        for (listener in listeners) {
            if (type.isInstance(listener)) {
                action(type.cast(listener))
            }
        }
    }
}
