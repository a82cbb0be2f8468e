package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.badlogic.gdx.utils.LongArray
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the program's start: the sofa opened in 3D has a point of configuration on its seat
 * (an assembly location); its chooser offers the Cushion, which tapped goes on the sofa and
 * raises the top bar's price, and tapped again comes off with the price back; closed, the chooser
 * opens again from the point. No GL surface exists here: the test runs the engine's frames itself
 * (libGDX's headless backend over the GL stand-in, as the 3D view's GL thread would).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class AccessoryIn3dTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    /** The chooser's item of that name (its view shows the name and the price). */
    private fun item(activity: Activity, name: String): View? = AppDriver.find(activity.window.decorView) { view ->
        view is ViewGroup && (0 until view.childCount).map { view.getChildAt(it) }.let { children ->
            children.any { it is TextView && it.text.toString() == name } && children.any { it is TextView && it.text.endsWith("€") }
        }
    }

    @Test
    fun theCushionGoesOnTheSofaAndComesOffWithThePrice() {
        val (screen, engine, sofa) = driver.sofaInEngine(driver.startToHome())
        CommandService.Events.selectionChanged(LongArray(longArrayOf(sofa.instanceId())))
        val price = screen.findViewById<TextView>(R.id.fragment_visualization_top_price)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { price.text.toString().startsWith("849") })

        // The engine places the sofa's point of configuration on its seat: a tap on it offers the Cushion; tapped, it goes on the seat.
        driver.tapPoint(engine, sofa) { it.poi?.legend == "seat_cushion" }
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { item(screen, "Cushion") != null })
        item(screen, "Cushion")!!.performClick()
        driver.idle()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) {
            engine.render()
            sofa.accessories().values.map { it.name() } == listOf("Cushion") && price.text.toString().startsWith("888") &&
                engine.content().objectsOf(sofa.instanceId()).containsKey("seat_cushion")
        })

        // Tapped again, it comes off and the price is back.
        item(screen, "Cushion")!!.performClick()
        driver.idle()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) {
            engine.render()
            sofa.accessories().isEmpty() && price.text.toString().startsWith("849") &&
                !engine.content().objectsOf(sofa.instanceId()).containsKey("seat_cushion")
        })
    }

    @Test
    fun theSeatsPointOpensItsChooserAgainOnceClosed() {
        val (screen, engine, sofa) = driver.sofaInEngine(driver.startToHome())
        driver.tapPoint(engine, sofa) { it.poi?.legend == "seat_cushion" }
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { item(screen, "Cushion") != null })
        // Back closes the chooser; the seat's point tapped again opens it again.
        screen.onBackPressed()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { item(screen, "Cushion") == null })
        driver.tapPoint(engine, sofa) { it.poi?.legend == "seat_cushion" }
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { item(screen, "Cushion") != null })
    }
}
