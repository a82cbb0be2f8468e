/*
 * Single-method callback signalling that AR filter settings were updated.
 */
package com.talrerel.osmose.core.controller.listeners

interface ConfiguratorSettingsListener {
    fun arFilterSettingsUpdated()
}
