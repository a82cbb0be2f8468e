package com.talrerel.osmose.core.configurator.loading

/** Simple warpper to invoke nullable funcs. */
internal class InvokeNullableAction(private val action: (() -> Unit)?) : () -> Unit? {
    /**
     * Returns null when no action is set, otherwise Unit.
     */
    override fun invoke(): Unit? = action?.invoke()
}
