/*
 * Wraps a no-argument Kotlin function as a Runnable, ignoring its return value.
 */
package com.talrerel.osmose.android.activities.visualization

internal class FunctionRunnable(private val function : () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
