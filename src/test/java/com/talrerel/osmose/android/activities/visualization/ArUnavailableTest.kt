package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * On a device without AR (ARCore answers unsupported): the home's "See at home" opens the
 * configurator in the 3D viewer, without starting the camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class ArUnavailableTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    @Test
    fun seeAtHomeOpensThe3dViewer() {
        val home = driver.startToHome()
        assertFalse(AppPreferences.getAvailableModes(home).contains(Mode3d.AR))
        // The second home page ("Armchairs") has the "See at home" shortcut.
        driver.tapHomeShortcut(home, 2, R.string.home_shortcut_ar)
        val configurator = driver.followNextStarted(home)!!
        assertTrue(configurator is VisualizationActivity)
        driver.waitUntil(2_000) { false }

        assertEquals(Mode3d.VIEWER, Controller.configurator().state().mode3d)
        val screen = AppDriver.screen(configurator)
        assertFalse(screen, screen.contains(configurator.getString(R.string.cannot_launch_camera)))
        assertFalse(screen, screen.contains(configurator.getString(R.string.visualization_ar_initializing)))
    }

    /**
     * The build with the 3D/AR switch (mcc926): the switch shows with the 3D viewer among the modes,
     * as the first commit checks; where ARCore is available, it runs the AR engine (its stand-in
     * can't open the camera: its message).
     */
    @Test
    @Config(qualifiers = "mcc926")
    fun theSwitchShowsWithTheViewerAndRunsAr() {
        val home = driver.startToHome()
        val screen = driver.openSofaIn3d(home)
        val switchAr = screen.getString(R.string.help_3d_switch_ar_title)
        var switch: android.view.View? = null
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { switch = AppDriver.find(screen.window.decorView) { it.contentDescription == switchAr }; switch != null })
        AppPreferences.setBoolean(home, "IS_AR_CORE_AVAILABLE", true)
        switch!!.performClick()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { AppDriver.screen(screen).contains(screen.getString(R.string.cannot_launch_camera)) })
        assertEquals(Mode3d.AR, Controller.configurator().state().mode3d)
        // In AR, the reset button asks the AR engine to place the product again.
        val reset = screen.getString(R.string.help_3d_center_product_title)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { AppDriver.find(screen.window.decorView) { it.contentDescription == reset }?.performClick() == true })
    }
}
