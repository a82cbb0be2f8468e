/*
 * Holds one process-wide Controller that builds the core controllers and exposes them, along with
 * the host ControllerApp, through companion accessors. newInstance must run before any accessor,
 * because each of them dereferences the static instance with !!. The constructor creates a single
 * ConfiguratorControllerImpl and hands that same object to the project controller, project sync
 * and sender, so all four share its state. The interface methods answer catalog, accessory and
 * shade questions from DataLayer. Three device-feature flags are read from the app once and then
 * cached for the life of this Controller.
 */
package com.talrerel.osmose.core.app.wiring

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.cart.CartController
import com.talrerel.osmose.core.controller.controllers.cart.CartControllerImpl
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.controllers.products.ProductController
import com.talrerel.osmose.core.controller.products.ProductControllerImpl
import com.talrerel.osmose.core.controller.controllers.projects.ProjectController
import com.talrerel.osmose.core.controller.controllers.projects.ProjectControllerImpl
import com.talrerel.osmose.core.controller.controllers.projects.ProjectSync
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.talrerel.osmose.core.controller.controllers.quote.QuoteControllerImpl
import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.server.Catalog

class Controller(private val appImplementation: ControllerApp) : ControllerInterface {

    /**
     * These are created together with the Controller, so each newInstance call replaces them with
     * fresh objects.
     */
    private val cart: CartControllerImpl = CartControllerImpl()
    private val products: ProductControllerImpl = ProductControllerImpl()
    private val quotes: QuoteControllerImpl = QuoteControllerImpl()
    private val configurator: ConfiguratorController
    private val projects: ProjectController
    private val projectSync: ProjectSync
    private val sender: com.talrerel.osmose.core.configurator.ConfiguratorSender

    init {
        // The project controller shares the configurator implementation
        val configuratorImpl = ConfiguratorControllerImpl()
        configurator = configuratorImpl
        projects = ProjectControllerImpl(configuratorImpl)
        projectSync = ProjectSync(configuratorImpl)
        sender = com.talrerel.osmose.core.configurator.ConfiguratorSender(configuratorImpl)
    }

    override fun mainCatalog(): Catalog? = DataLayer.CaptureServiceFactory.getCatalogs().getMainCatalog(false)

    /**
     * Without an assembly id, the answer can only be MULTIPLE_ACCESSORIES or NO_CONFIG, depending
     * on the accessory store. With an id, the assembly theme data decides, and DataLayer.current()
     * must be non-null or the !! throws.
     */
    override fun accessoryConfigFor(furnitureId: Long, assemblyId: Optional<Long>): AccessoryConfig {
        return if (assemblyId.isPresent.not()) {
            if (DataLayer.CaptureServiceFactory.getAccessories().hasMultipleAccessories(furnitureId))
                AccessoryConfig.MULTIPLE_ACCESSORIES else AccessoryConfig.NO_CONFIG
        } else {
            val assemblyThemeData = DataLayer.current()!!.getAssemblyThemeData()
            val accessories = assemblyThemeData.getAccessoryConfig(assemblyId.get())
            accessories
        }
    }

    override fun shadeConfigFor(dressingId: Long): ShadeConfig =
        DataLayer.CaptureServiceFactory.getShades().shadeConfigFor(dressingId)

    /**
     * True only when the app's config leaves isEnterConfigWithoutButton unset (false).
     */
    override fun canDisplayPoicButton(): Boolean = get().config().isEnterConfigWithoutButton.not()

    /**
     * Null means not yet read. The first call stores the app's answer, and later calls return it
     * even if the app's features change afterwards.
     */
    private var forceHideDatasheetWebLinks: Boolean? = null
    override fun forceHideDatasheetWebLink(): Boolean {
        if (forceHideDatasheetWebLinks == null) {
        // This reads through the static instance rather than this object's appImplementation, so
        // it follows whichever Controller newInstance created last.
        forceHideDatasheetWebLinks = get().isEnabled(ControllerApp.DeviceFeature.HIDE_DATASHEET_WEB_LINKS)
    }
        return forceHideDatasheetWebLinks!!
    }

    /**
     * Uses the same lazy, read-once caching as forceHideDatasheetWebLinks, here for
     * HIDE_PARTS_TARGETS.
     */
    private var forceHidePartsTargets: Boolean? = null
    override fun forceHidePartsTargets(): Boolean {
        if (forceHidePartsTargets == null) {
        forceHidePartsTargets = get().isEnabled(ControllerApp.DeviceFeature.HIDE_PARTS_TARGETS)
    }
        return forceHidePartsTargets!!
    }

    /**
     * Uses the same read-once caching, here for ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING.
     */
    private var enableApproximativeAccessoryMatching: Boolean? = null
    override fun enableApproximativeAccessoryMatching(): Boolean {
        if (enableApproximativeAccessoryMatching == null) {
        enableApproximativeAccessoryMatching = get().isEnabled(ControllerApp.DeviceFeature.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING)
    }
        return enableApproximativeAccessoryMatching!!
    }

    /**
     * True only when the current request context's API mode is HOME_BY_ME. It is evaluated on
     * every call and never cached.
     */
    override fun shouldHideFurnitureReferences(): Boolean = DiffSync.apiMode(DiffSync.requestContext()) == ApiMode.HOME_BY_ME

    override fun onUserIdChanged(newUserId: Optional<String>) {
        // Passes the possibly absent id to Analytics unchanged.
        Analytics.setUserId(newUserId)
    }

    /** The screenshot generation tools (R&D): offered when the app enables them. */
    object ScreenshotTool {
        /**
         * Unlike the cached flags above, this asks the app again on every call.
         */
        fun isEnabled(): Boolean = get().isEnabled(ControllerApp.DeviceFeature.SCREENSHOT_GENERATION)
    }

    companion object {
        /**
         * Each newInstance call overwrites this, so earlier Controller objects and their
         * controllers are no longer reachable through the accessors.
         */
        private var instance: Controller? = null

        /**
         * Returns the host app of the current instance, whichever Controller calls it.
         */
        @JvmStatic
        fun get(): ControllerApp = instance!!.appImplementation

        /** The app, as what reports errors and device features (same as [get]). */
        @JvmStatic
        fun errorReporter(): ControllerApp = get()

        fun newInstance(application: ControllerApp): Controller {
            instance = Controller(application)
            return instance!!
        }

        fun cart(): CartController = instance!!.cart

        @JvmStatic
        fun products(): ProductController = instance!!.products

        fun quotes(): QuoteController = instance!!.quotes

        /**
         * configurator(), getConfigurator() and the property below all return the one shared
         * ConfiguratorControllerImpl.
         */
        @JvmStatic
        fun configurator(): ConfiguratorController = instance!!.configurator

        @JvmStatic
        fun getConfigurator(): ConfiguratorController = instance!!.configurator

        /** The same configurator, read as a property (its JVM getter renamed beside getConfigurator()). */
        @JvmStatic
        val configurator: ConfiguratorController
            @JvmName("configuratorProperty") get() = instance!!.configurator

        fun projects(): ProjectController = instance!!.projects

        /** The app's settings and features (ControllerApp). */
        @JvmStatic
        fun preferences(): ControllerApp = instance!!.appImplementation

        /** Sends the project configured in the 3D view (recap buttons). */
        @JvmStatic
        fun sender(): com.talrerel.osmose.core.configurator.ConfiguratorSender = instance!!.sender

        /** The configurator's hold on the displayed project, told about stored projects' changes. */
        fun projectSync(): ProjectSync = instance!!.projectSync

        /** The screenshot generation tools (R&D). */
        @JvmStatic
        fun screenshotTool(): ScreenshotTool = ScreenshotTool

        /** The catalogue data of the running app. */
        @JvmStatic
        fun dataLayer(): DataLayer = DataLayer.instance()

        /**
         * Copies the app's current Vuforia-data feature and AR availability into static
         * ModelConfiguration fields. Those fields keep these values until the next call.
         */
        @JvmStatic
        fun onARAvailabilityChanged() {
            ModelConfiguration.needsVuforiaData =
                instance!!.appImplementation.isEnabled(ControllerApp.DeviceFeature.NEEDS_VUFORIA_DATA)
            ModelConfiguration.isARAvailable = instance!!.appImplementation.isArAvailable
        }
    }
}
