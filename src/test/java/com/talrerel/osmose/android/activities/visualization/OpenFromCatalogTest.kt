package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * From the program's start: the catalogue's Sofas lists, after its furniture, the predefined
 * project "Living corner" (its project file downloaded with the catalogue) and the server capture
 * "Bright living room"; their visualize buttons open the 3D screen on that project's sofa, and on
 * a project whose environment is the capture; with a 3D screen open under the catalogue, the
 * product comes in it and it comes to the front.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class OpenFromCatalogTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    private fun shown(activity: Activity, text: String): View? =
        AppDriver.find(activity.window.decorView) { it is TextView && it.text.toString() == text }

    /** From the drawer's catalogue down to Sofas, taps the visualize button of the row [name]. */
    private fun visualizeFromSofas(name: String): Activity = driver.opened(tapVisualizeInSofas(driver.startToHome(), name))

    /** Opens the catalogue from [home]'s drawer, down to Sofas, and taps the visualize button of the row [name]. */
    private fun tapVisualizeInSofas(home: Activity, name: String): Activity {
        val catalog = driver.openDrawerItem(home, NavigationItem.Type.CATALOG)!!
        for (text in listOf("Living room", "Sofas")) {
            assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shown(catalog, text) != null })
            var row = shown(catalog, text)
            while (!row!!.isClickable) row = row.parent as View
            row.performClick()
            driver.idle()
        }
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shown(catalog, name) != null })
        var row = shown(catalog, name) as View
        while (row.findViewById<View>(R.id.item_category_child_visualize) == null) row = row.parent as View
        row.findViewById<View>(R.id.item_category_child_visualize).performClick()
        driver.idle()
        return catalog
    }

    @Test
    fun aProductSeenIn3dBringsTheOpen3dScreenToTheFrontWithIt() {
        val home = driver.startToHome()
        driver.openSofaIn3d(home)
        val catalog = tapVisualizeInSofas(home, "Oslo corner sofa")
        var intent: Intent? = null
        assertTrue(driver.waitUntil(20_000) { intent = shadowOf(catalog).nextStartedActivity; intent != null })
        // The open 3D screen is asked to come to the front (no second one), showing the corner sofa.
        assertEquals(VisualizationActivity::class.java.name, intent!!.component!!.className)
        assertTrue(intent!!.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        assertTrue(driver.waitUntil(20_000) {
            Controller.configurator().state().projectState.project.allConfigurations().any { it.furniture().name() == "Oslo corner sofa" }
        })
    }

    @Test
    fun aPredefinedProjectOpensIn3dWithItsSofa() {
        assertTrue(visualizeFromSofas("Living corner") is VisualizationActivity)
        val configurator = Controller.configurator()
        assertTrue(driver.waitUntil(20_000) { configurator.state().projectState.project.allConfigurations().isNotEmpty() })
        assertEquals(listOf(100L), configurator.state().projectState.project.allConfigurations().map { it.furniture().id() })
    }

    @Test
    fun aServerCaptureOpensIn3dAsTheProjectsEnvironment() {
        assertTrue(visualizeFromSofas("Bright living room") is VisualizationActivity)
        val configurator = Controller.configurator()
        assertTrue(driver.waitUntil(20_000) { configurator.state().projectState.project.environment().type() == EnvironmentType.SERVER_CAPTURE })
        val environment = configurator.state().projectState.project.environment()
        assertEquals(950L, environment.serverCaptures().capture().get().id())
        // A capture is a photo: the 3D screen opens in the capture's still mode.
        assertEquals(Mode3d.FREEZE_PRECOMPUTED, configurator.state().mode3d)
    }
}
