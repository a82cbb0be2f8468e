/*
 * Runs each queued action in order, then empties the shared list.
 */
package com.talrerel.osmose.core.configurator.loading

internal class ClearAllAction(private val actions: MutableList<() -> Unit>) : () -> Unit {
    override fun invoke() = actions.forEach { it.invoke() }.also { actions.clear() }
}
