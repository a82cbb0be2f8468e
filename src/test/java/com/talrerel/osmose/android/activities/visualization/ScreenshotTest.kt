package com.talrerel.osmose.android.activities.visualization

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.badlogic.gdx.utils.LongArray
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * In the build with the photo button, the sofa opened in 3D from the home is screenshot: the
 * engine reads its frame, the picture is saved in the screenshots, and the snack's "See" shows it
 * over the 3D view, until Back; the album beside the 3D view (its flag on) shows the selected
 * furniture's photos, a photo tapped full screen until Back. No GL surface exists here, so the test runs the engine's frame itself (libGDX's
 * headless backend over the GL stand-in, as the 3D view's GL thread would) and grants the storage
 * permission the system would ask for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"], qualifiers = "mcc996")
class ScreenshotTest {
    @get:Rule val app = AppDriver.Session()
    private val server get() = app.server
    private val driver get() = app.driver

    @Test
    fun photoButtonSavesTheScreenshotThatTheSnackShows() {
        val home = driver.startToHome()
        driver.tapHomeShortcut(home, 1, R.string.home_shortcut_furniture)
        var opened: android.content.Intent? = null
        assertTrue(driver.waitUntil { opened = shadowOf(driver.application).nextStartedActivity; opened != null })
        val visualization: Activity = driver.start(opened!!)
        assertTrue(visualization is VisualizationActivity)
        assertTrue(driver.waitUntil { Controller.configurator().state().configurations.all().isNotEmpty() })

        // The engine the 3D view's GL thread would run.
        val engine = driver.startEngine()
        shadowOf(driver.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // The photo button; the engine's next frame is read.
        val photoLabel = visualization.getString(R.string.screenshot)
        var photo: View? = null
        assertTrue(driver.waitUntil { photo = AppDriver.find(visualization.window.decorView) { it.contentDescription == photoLabel }; photo != null })
        photo!!.performClick()
        engine.render()

        val screenshots = File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS))
        assertTrue(driver.waitUntil { screenshots.listFiles { f -> f.name.endsWith(".jpg") }.orEmpty().size == 1 })
        var see: View? = null
        val seeLabel = visualization.getString(R.string.see_screenshot)
        assertTrue(driver.waitUntil { see = AppDriver.find(visualization.window.decorView) { it is TextView && it.text == seeLabel }; see != null })
        see!!.performClick()
        val shown = visualization.findViewById<ImageView>(R.id.fragment_visualization_screenshot)
        assertEquals(View.VISIBLE, shown.visibility)
        assertNotNull(shown.drawable)
        // Back closes the screenshot, not the 3D screen.
        visualization.onBackPressed()
        assertTrue(driver.waitUntil(5_000) { shown.visibility == View.GONE })
        assertFalse(visualization.isFinishing)
    }

    @Test
    fun theAlbumBesideThe3dViewShowsTheSelectedFurnituresPhotos() {
        // The server's settings turn the album on.
        val screen = driver.openSofaIn3d(driver.startToHome())
        val sofa = Controller.configurator().state().projectState.project.allConfigurations().first()
        CommandService.Events.selectionChanged(LongArray(longArrayOf(sofa.instanceId())))
        val album = screen.findViewById<View>(R.id.fragment_visualization_album)
        // The sofa's two photos.
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) {
            album.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount == 2
        })
        // A photo tapped opens the album full screen over the 3D view; Back closes it.
        assertTrue(driver.waitUntil(5_000) { album.findViewById<RecyclerView>(R.id.recycler).getChildAt(0)?.performClick() == true })
        val top = screen.findViewById<android.view.ViewGroup>(R.id.fragment_visualization_top_container)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { top.findViewById<View>(R.id.fragment_furniture_album_pager) != null })
        screen.onBackPressed()
        assertTrue(driver.waitUntil(5_000) { top.childCount == 0 })
        assertFalse(screen.isFinishing)
    }
}
