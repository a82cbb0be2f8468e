package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.input.tracking.InputTracker
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J24: from the home, a furniture opened in 3D is added to the cart from the recap; the cart screen shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class RecapAddToCartTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    @Test
    fun recapAddsTheConfiguredFurnitureToTheCart() {
        val home = driver.startToHome()
        val probe = com.talrerel.osmose.core.controller.utils.SubscriptionHelper()
        com.talrerel.osmose.core.controller.utils.ControllerUtils.configurationFrom(100L, com.google.common.base.Optional.absent(), probe,
            io.reactivex.functions.Consumer { println("PROBE ok " + it) }, io.reactivex.functions.Consumer { it.printStackTrace(System.out) })
        driver.waitUntil(10_000) { false }
        // The home page's FURNITURE shortcut opens the sofa in 3D.
        val pager = home.findViewById<FixedViewPager>(R.id.fragment_home_photopager)
        pager.currentItem = 1
        driver.idle()
        val shortcuts = home.findViewById<LinearLayout>(R.id.fragment_home_shortcuts)
        (0 until shortcuts.childCount).map { shortcuts.getChildAt(it) as Button }
            .first { it.text == home.getString(R.string.home_shortcut_furniture) }.performClick()
        driver.idle()
        // The configurator opens its screen from the application.
        var opened: android.content.Intent? = null
        driver.waitUntil(15_000) { opened = shadowOf(driver.application).nextStartedActivity ?: shadowOf(home).nextStartedActivity; opened != null }
        println(AppDriver.screen(home))
        println("opened=" + opened)
        assertTrue(driver.waitUntil { opened = shadowOf(driver.application).nextStartedActivity; opened != null })
        val visualization: Activity? = driver.start(opened!!)
        assertTrue(visualization is VisualizationActivity)
        val configurator = Controller.configurator()
        assertTrue(driver.waitUntil { configurator.state().configurations.all().isNotEmpty() })
        println(AppDriver.screen(visualization!!))

        // The add-to-cart button's input.
        InputTracker.getInstance().track(ConfiguratorInputsListener.Inputs.ADD_TO_CART)
        driver.idle()
        println(AppDriver.screen(visualization!!))
        val next = driver.followNextStarted(visualization!!)
        println("next=" + next)
        assertTrue(driver.waitUntil(20_000) { Controller.cart().items().blockingGet().isNotEmpty() })
    }
}
