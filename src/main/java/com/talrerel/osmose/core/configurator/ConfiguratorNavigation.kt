package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector

/**
 * The navigation from the banner recap over the 3D view: a part pressed opens the chooser of its
 * configuration's parts, a category chooser pressed opens the chooser of its shade categories.
 */
class ConfiguratorNavigation internal constructor(private val listeners: ConfiguratorListeners) {

    fun partWasPressed(part: ConfigurationViewPart) {
        val configuration = part.configuration
        // The chooser opens on the whole configuration (no anchor of one location).
        val point = POISelector.ConfigPointData(configuration.instanceId(), "")
        listeners.forEach(ConfiguratorUIListener::class.java) { it.showConfiguration(configuration, point) }
    }

    fun categoryChooserWasPressed(categoryChooser: ConfigurationViewCategoryChooser) {
        listeners.forEach(ConfiguratorUIListener::class.java) { it.showShadeCategoryChooser(categoryChooser) }
    }
}
