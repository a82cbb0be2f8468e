/*
 * Stateless function that always returns false, for use as a Boolean supplier.
 */
package com.talrerel.osmose.android.activities.home

object FalseSupplier : () -> Boolean {
    override fun invoke() = false
}
