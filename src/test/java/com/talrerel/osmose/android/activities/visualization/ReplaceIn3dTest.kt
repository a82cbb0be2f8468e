package com.talrerel.osmose.android.activities.visualization

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.badlogic.gdx.utils.LongArray
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the program's start: the sofa opened in 3D and selected, the Replace button opens the
 * catalogue of its collection; another furniture picked there takes the sofa's place in the scene.
 * The top bar follows: the sofa's price once loaded, the new one's once replaced; the album (beside
 * the 3D view) the sofa's photos while it is selected, none once replaced.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class ReplaceIn3dTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver


    @Test
    fun theSelectedSofaIsReplacedByAFurniturePickedInItsCollection() {
        val home = driver.startToHome()
        val screen = driver.openSofaIn3d(home)
        val configurator = Controller.configurator()
        // The top bar shows the loaded sofa and its price before any selection.
        val price = screen.findViewById<TextView>(R.id.fragment_visualization_top_price)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { price.text.toString().filter { it.isDigit() } == "84900" })
        val sofa = configurator.state().projectState.project.allConfigurations().first()
        CommandService.Events.selectionChanged(LongArray(longArrayOf(sofa.instanceId())))
        assertTrue(driver.waitUntil(5_000) { configurator.targetConfiguration().isPresent })
        val album = screen.findViewById<View>(R.id.fragment_visualization_album).findViewById<RecyclerView>(R.id.recycler)
        assertTrue(driver.waitUntil(5_000) { album.adapter?.itemCount == 2 })

        AppDriver.find(screen.window.decorView) { it.contentDescription == screen.getString(R.string.replace) }!!.performClick()
        val catalog = screen.findViewById<View>(R.id.visualization_toolbox_right_container)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) {
            AppDriver.find(catalog) { it is TextView && it.text.toString() == "Oslo corner sofa" } != null
        })
        // The corner sofa's row: its visualize button.
        var row = AppDriver.find(catalog) { it is TextView && it.text.toString() == "Oslo corner sofa" }!!
        while (row.findViewById<View>(R.id.item_category_child_visualize) == null) row = row.parent as View
        row.findViewById<View>(R.id.item_category_child_visualize).performClick()
        driver.idle()
        assertTrue(driver.waitUntil(20_000) {
            configurator.state().projectState.project.allConfigurations().map { it.furniture().name() } == listOf("Oslo corner sofa")
        })
        val corner = configurator.state().projectState.project.allConfigurations().single()
        assertEquals(sofa.transformations(), corner.transformations())
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { price.text.toString().filter { it.isDigit() } == "139000" })
        // Nothing is selected then: the album no longer shows the sofa's photos.
        assertTrue(driver.waitUntil(5_000) { album.adapter?.itemCount == 0 })
    }
}
