/*
 * Adapts a Kotlin no-argument lambda into a Java Runnable that calls it.
 */
package com.talrerel.osmose.android.activities

class FunctionRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function()
    }
}
