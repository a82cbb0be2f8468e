package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * J19 from the program's start: the home's "See in 3D" opens the Oslo sofa in the configurator
 * (ControllerApp.start opens VisualizationActivity, its model comes from the server); the Oslo
 * armchair, whose structure has no model, is refused with its message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class OpenConfiguratorTest {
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

    /** Shows the home page [page] and taps its "See in 3D" shortcut. */
    private fun seeIn3d(home: Activity, page: Int) {
        home.findViewById<FixedViewPager>(R.id.fragment_home_photopager).currentItem = page
        driver.idle()
        val shortcuts = home.findViewById<LinearLayout>(R.id.fragment_home_shortcuts)
        (0 until shortcuts.childCount).map { shortcuts.getChildAt(it) as Button }
            .first { it.text == home.getString(R.string.home_shortcut_furniture) }
            .performClick()
    }

    @Test
    fun homeShortcutOpensTheFurnitureIn3dAndAFurnitureWithoutModelIsRefused() {
        val home = driver.startToHome()
        // The third home page's shortcut: the armchair has no model.
        seeIn3d(home, 3)
        val refusal = home.getString(R.string.error_no_model)
        assertTrue(AppDriver.screen(home), driver.waitUntil(20_000) { AppDriver.screen(home).contains(refusal) })
        assertNull(shadowOf(home).nextStartedActivity)

        // The first home page's shortcut: the sofa, opened on the 3D screen with its model.
        seeIn3d(home, 1)
        var opened: android.content.Intent? = null
        assertTrue(driver.waitUntil(20_000) { opened = shadowOf(home).nextStartedActivity; opened != null })
        val screen = driver.start(opened!!)
        assertTrue(screen is VisualizationActivity)
        // The 3D view in its container.
        assertTrue(screen.findViewById<android.view.ViewGroup>(R.id.fragment_visualization_3d).getChildAt(0) is android.opengl.GLSurfaceView)
        val configurator = Controller.configurator()
        assertTrue(driver.waitUntil(20_000) { configurator.state().projectState.project.allConfigurations().isNotEmpty() })
        assertEquals(listOf("Oslo sofa"), configurator.state().projectState.project.allConfigurations().map { it.furniture().name() })
        // Its model found and downloaded, the engine is handed it: the state is displayed.
        assertTrue(driver.waitUntil(20_000) {
            (configurator as ConfiguratorControllerImpl).stateHolder.displayed?.project?.allConfigurations()?.any { it.furniture().id() == 100L } == true
        })
    }
}
