package com.talrerel.osmose.android.activities.splashscreen

/** A simple [Runnable] implementation that delegates to a [Function0] callback. */
internal class FunctionRunnable(private val callback: () -> Unit) : Runnable
{
    // Exceptions thrown by the callback propagate to whatever runs this.
    override fun run() { callback.invoke() }
}
