/*
 * Wraps a Kotlin lambda as an Action, which runs it on perform().
 */
package com.talrerel.osmose.android.activities.visualization

internal class ActionWrapper(private val action: () -> Unit) : com.talrerel.osmose.callbacks.Action {
  override fun perform() {
    action.invoke()
  }
}
