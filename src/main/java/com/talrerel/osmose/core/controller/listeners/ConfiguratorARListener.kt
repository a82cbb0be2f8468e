/*
 * Single-method callback asking the implementer to reset its tracking.
 */
package com.talrerel.osmose.core.controller.listeners

interface ConfiguratorARListener {
    fun resetTracking()
}
