/*
 * Adapts a no-argument lambda to Runnable, calling it each time run executes.
 */
package com.talrerel.osmose.core.configurator

internal class InvokeCallbackRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
