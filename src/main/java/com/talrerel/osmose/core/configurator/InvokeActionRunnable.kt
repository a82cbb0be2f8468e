/*
 * Wraps a no-argument lambda as a Runnable that invokes it on every run.
 */
package com.talrerel.osmose.core.configurator

internal class InvokeActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
