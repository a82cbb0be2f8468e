package com.talrerel.osmose.core.controller.listeners

/**
 * Told when the configurator buttons must be shown, hidden or brought up to date.
 */
interface ConfiguratorButtonsListener {
    fun hideButtons()

    fun displayButtons(now: Boolean)

    fun updateBookmarkButton()

    fun updateConfigRelatedButtons()

    fun updateProjectRelatedButtons()

    fun updatePriceToggle()

    fun updateMultiselectionStatus()

    fun setCaptureButtonEnabled(enabled: Boolean)
}
