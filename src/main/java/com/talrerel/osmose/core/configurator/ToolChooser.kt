package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserPreload
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector

/**
 * What the chooser toolbox opens on: the parts (accessories and shades) of the configuration whose
 * point of configuration was selected, or the themes.
 */
object ToolChooser {
    /** The chooser of the parts of [configuration] at the selected [point]. */
    fun preload(point: POISelector.ConfigPointData, configuration: Configuration): ChooserPreload =
        ChooserPreload().apply {
            // A point on an anchor (an assembly location of the model) offers the accessories of the furniture's
            // assembly first, then the shades of the one chosen; any other point, the structure's shades.
            val onAnchor = point.anchor.isNotEmpty()
            chooserMode = if (onAnchor && configuration.furniture().assemblyId().isPresent) ChooserPreload.PartChooserMode.BOTH
            else ChooserPreload.PartChooserMode.STRUCTURE_SHADES
            partLoadingInfo.configurationInstanceId.add(configuration.instanceId())
            partLoadingInfo.targetInstanceId = point.configurationId
            // Only the locations at the point's anchor.
            if (onAnchor) partLoadingInfo.targetFilteredLocations.addAll(PartTarget.from(listOf(point.anchor)))
        }

    /** The chooser of the themes. */
    fun preloadThemes(): ChooserPreload =
        ChooserPreload().apply { chooserMode = ChooserPreload.PartChooserMode.THEMES }
}
