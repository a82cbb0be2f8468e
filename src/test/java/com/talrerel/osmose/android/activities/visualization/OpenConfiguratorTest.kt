package com.talrerel.osmose.android.activities.visualization

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.exceptions.NoModelException
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * From the program's start: the home's "See in 3D" opens the Oslo sofa in the configurator
 * (ControllerApp.start opens VisualizationActivity, its model comes from the server); the Oslo
 * armchair, opened in 3D from its point on the trend's photo, has no model: refused with its message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class OpenConfiguratorTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        driver.idle()
    }

    @Test
    fun homeOpensTheFurnitureIn3dAndAFurnitureWithoutModelIsRefused() {
        val home = driver.startToHome()
        // The armchair's point on the trend's photo shown (640 x 480, cropped to the view; the next
        // page's photo may load first), then its 3D button:
        // the armchair has no model.
        val pager = home.findViewById<FixedViewPager>(R.id.fragment_home_photopager)
        var photo: View? = null
        assertTrue(driver.waitUntil {
            photo = (0 until pager.childCount).map { pager.getChildAt(it) }
                .firstOrNull { it is InteractiveImageView && it.isAttachedToWindow && it.top == 0 && it.left == pager.scrollX && it.drawable != null && it.background == null }
            photo != null
        })
        val scale = maxOf(photo!!.width / 640f, photo!!.height / 480f)
        val x = 480 * scale + (photo!!.width - 640 * scale) / 2
        val y = 290 * scale + (photo!!.height - 480 * scale) / 2
        assertTrue(driver.waitUntil {
            tap(photo!!, x, y)
            driver.waitUntil(2_000) { home.findViewById<TextView>(R.id.item_popup_name)?.takeIf { it.isShown }?.text == "Oslo armchair" }
        })
        home.findViewById<View>(R.id.item_popup_visualize).performClick()
        val refusal = home.getString(R.string.error_no_model)
        assertTrue(AppDriver.screen(home), driver.waitUntil(20_000) { AppDriver.screen(home).contains(refusal) })
        assertNull(shadowOf(home).nextStartedActivity)

        // The first home page's shortcut: the sofa, opened on the 3D screen with its model.
        driver.tapHomeShortcut(home, 1, R.string.home_shortcut_furniture)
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
        // A model that fails to load once the 3D screen runs is reported there with its message.
        CommandService.Events.failed(NoModelException(refusal))
        assertTrue(AppDriver.screen(screen), driver.waitUntil(20_000) { AppDriver.screen(screen).contains(refusal) })
    }
}
