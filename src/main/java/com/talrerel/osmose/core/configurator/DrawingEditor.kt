package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener

/**
 * The configurator's editor of the displayed project, told of catalogue changes that concern
 * what it shows.
 */
class DrawingEditor internal constructor(internal val controller: ConfiguratorControllerImpl) {
    /**
     * Furnitures were bookmarked or unbookmarked: when one of them is displayed, the bookmark
     * button is updated.
     */
    fun onBookmarksChanged(furnitureIds: List<Long>) {
        val displayed = controller.state.configurations.all()
            .any { it.hasFurniture() && furnitureIds.contains(it.furniture().id()) }
        if (displayed) {
            controller.listeners.forEach(ConfiguratorButtonsListener::class.java) { it.updateBookmarkButton() }
        }
    }
}
