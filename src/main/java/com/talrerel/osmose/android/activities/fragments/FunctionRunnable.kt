/*
 * Wraps a Kotlin function as a Runnable; each run() invokes the stored block.
 */
package com.talrerel.osmose.android.activities.fragments

class FunctionRunnable : Runnable {
    private val block: () -> Unit
    constructor(block: () -> Unit) {
        this.block = block
    }

    override fun run() = block()
}
