/*
 * Wraps a Kotlin lambda as a Runnable, running it on each run().
 */
package com.talrerel.osmose.android.activities.cart

class RunnableCallback(private val callback: () -> Unit) : Runnable {
    override fun run() = callback()
}
