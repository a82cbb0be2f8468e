package com.talrerel.osmose.core.configurator.loading

/**
 * Runs each queued action in order, then empties the list.
 */
internal class RunAllAction(private val actions: MutableList<() -> Unit>) : () -> Unit {
    override fun invoke() = actions.forEach { it.invoke() }.also { actions.clear() }
}
