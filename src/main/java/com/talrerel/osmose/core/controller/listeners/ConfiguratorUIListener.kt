package com.talrerel.osmose.core.controller.listeners

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector
import java.io.File

/**
 * The screen around the 3D view: the configurator asks it to open and close the toolboxes (catalog,
 * replacement, datasheet, recap, part and theme choosers, project menu, settings), the camera of
 * the white page, the point-of-information popup and the effect results.
 */
interface ConfiguratorUIListener {
    /** How the recap toolbox is opened: to add to the cart, to look, to save the project, to send. */
    enum class RecapStyle {
        CART,
        ONLY,
        PROJECT,
        SEND,
    }

    /** Closes what is shown over the 3D view; true when something was closed. */
    fun closeConfiguratorTopView(): Boolean

    /** Closes the open submenus of the buttons; true when one was open. */
    fun closeConfiguratorSubmenus(): Boolean

    fun pause3d()

    fun resume3d()

    fun updateTopView()

    fun updateAlbum()

    fun showWhitePageCamera()

    fun hideWhitePageCamera()

    fun showCatalog(configWithCollection: Optional<Configuration>, category: Optional<Category>)

    fun hideCatalog()

    fun showReplacementCatalog(toReplace: Configuration)

    fun hideReplacementCatalog()

    fun showDatasheet(configuration: Configuration)

    fun hideDatasheet()

    fun showRecap(recapStyle: RecapStyle)

    fun hideRecap(recapStyle: RecapStyle)

    fun showConfiguration(configuration: Configuration, configPointData: POISelector.ConfigPointData)

    fun hideConfiguration()

    fun showEffectResult(effectResult: File)

    fun hideEffectResult()

    fun showPoii(poii: PointOfInformation)

    fun hidePoii()

    fun showProjectMenu()

    fun hideProjectMenu()

    fun showSettings()

    fun hideSettings()

    fun showScreenshotatorTools()

    fun hideScreenshotatorTools()

    fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser)

    fun hideShadeCategoryChooser()

    fun showThemeChooser()

    fun hideThemeChooser()
}
