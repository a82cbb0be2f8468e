/*
 * Wraps a Kotlin lambda as an Action0, running it each time call() is invoked.
 */
package com.talrerel.osmose.android.activities.cart

import com.talrerel.osmose.core.utils.functions.Action0

class ActionCallback(private val callback: () -> Unit) : Action0 {
    override fun call() = callback()
}
