package com.talrerel.osmose.android.activities.visualization

import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Button
import com.google.android.gms.vision.CameraSource
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.util.calibration.CalibrationHolder
import com.talrerel.osmose.android.util.camera.CameraSourcePreview
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.stubs.server.CatalogServer
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineEditor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * From the home's room photo shortcut, the 3D screen opens on the camera; the photo of a
 * white page (the stand-in camera's picture) becomes the project's capture and the camera's
 * calibration, and the white page editor's project button saves it as a project; the mask drawn
 * then erased in the engine's editor is validated by the editor's button, and the lines placed in
 * a line editor, and both are saved into the capture. No GL surface exists here, so the test runs
 * the engine's frame itself (as the 3D view's GL thread would) and hands the lines to the engine's
 * result stream; the project reopened from the projects screen is on its capture. A camera that can't open says so, and Back leaves it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class WhitePageToolsTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // The stand-in camera sees a sheet of paper: a slightly grey white.
        val picture = Files.createTempFile("white-page", ".png").toFile()
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, 0xE6E6DC)
        ImageIO.write(image, "png", picture)
        System.setProperty(CameraSource.PICTURE_PROPERTY, picture.absolutePath)
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        System.clearProperty(CameraSource.PICTURE_PROPERTY)
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    /** Waits for the 3D screen's button labelled [label], then taps it. */
    private fun tap(activity: android.app.Activity, label: Int) {
        var button: android.view.View? = null
        assertTrue(AppDriver.screen(activity), driver.waitUntil(10_000) {
            button = AppDriver.find(activity.window.decorView) { it.contentDescription == activity.getString(label) }; button != null
        })
        button!!.performClick()
    }

    @Test
    fun whitePagePhotoMaskAndLinesGoToTheCapture() {
        val home = driver.startToHome()
        driver.tapHomeShortcut(home, 2, R.string.home_shortcut_whitepage)
        var opened: android.content.Intent? = null
        assertTrue(driver.waitUntil { opened = shadowOf(driver.application).nextStartedActivity; opened != null })
        val visualization = driver.start(opened!!) as VisualizationActivity
        val configurator = Controller.configurator() as ConfiguratorControllerImpl
        assertTrue(driver.waitUntil { configurator.state.mode3d == Mode3d.WHITEPAGE_CAMERA })
        // The engine the 3D view's GL thread runs, in the white page's engine mode.
        val engine = driver.startEngine(EngineModeManager.EngineMode.RENDER_MODE_WHITE_PAGE_EDITOR)

        // The camera's picture is shown once its surface exists; the button takes the photo.
        assertTrue(driver.waitUntil { visualization.findViewById<android.view.View>(R.id.camera_take_photo) != null })
        val preview = visualization.findViewById<android.view.View>(R.id.camera_take_photo).parent as android.view.ViewGroup
        val surface = (preview.getChildAt(0) as CameraSourcePreview).getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        visualization.findViewById<Button>(R.id.camera_take_photo).performClick()
        assertTrue(driver.waitUntil { configurator.environmentProvider.environment().currentBaseCapture().isPresent })
        val capture = configurator.environmentProvider.environment().currentBaseCapture().get()
        assertEquals(BaseCapture.CaptureType.WHITEPAGE, capture.type())
        assertTrue(File(com.talrerel.osmose.core.files.DirectoryFiles.directoryFor(
            com.talrerel.osmose.core.model.enums.application.DirectoryType.USER_CAPTURE), capture.fileName()).exists())
        assertEquals(0xE6 / 255f, CalibrationHolder.get().red, 0.01f)
        assertEquals(0xDC / 255f, CalibrationHolder.get().blue, 0.01f)
        assertEquals(Mode3d.WHITEPAGE_EDITOR, configurator.state.mode3d)
        // The camera worked: the screen says nothing of it.
        assertTrue(!AppDriver.screen(visualization).contains(visualization.getString(R.string.cannot_launch_camera)))
        // The white page editor's project button: its menu creates the project of the photo.
        tap(visualization, R.string.save_project)
        var create: android.view.View? = null
        assertTrue(driver.waitUntil { create = AppDriver.find(visualization.window.decorView) { it is android.widget.TextView && it.text == visualization.getString(R.string.create) }; create != null })
        create!!.performClick()
        assertTrue(configurator.state.projectState.project.id() > 0L)
        val saved = configurator.state.projectState.project

        // The mask, drawn in the engine's white page editor: a stroke painted, then partly erased;
        // the editor's Validate button saves it into the capture.
        val mask = engine.drawingEditors().maskEditor()
        mask.touchDown(100, 100, 0, 0); mask.touchDragged(300, 100, 0); mask.touchUp(500, 100, 0, 0)
        mask.setEraser(true)
        mask.touchDown(300, 100, 0, 0); mask.touchUp(300, 100, 0, 0)
        assertTrue(mask.isPainted(120f, 100f))
        assertTrue(!mask.isPainted(300f, 100f))
        tap(visualization, R.string.validate)
        engine.render()
        val store = DataLayer.CaptureServiceFactory.get().dataStore()
        assertTrue(driver.waitUntil { store.find(capture.type(), capture.id()).get().mask().isValid })
        assertEquals(mask.text(), store.find(capture.type(), capture.id()).get().mask().data())
        assertTrue(driver.waitUntil { !configurator.processingStatus.isProcessing })

        // The lines: one placed and its end moved, validated.
        val lines = LineEditor { CommandService.Events.editorStateChanged(it) }
        lines.touchDown(50, 500, 0, 0); lines.touchUp(700, 520, 0, 0)
        lines.touchDown(695, 515, 0, 0); lines.touchUp(700, 400, 0, 0)
        CommandService.Events.linesValidated(lines.validate())
        assertTrue(driver.waitUntil { store.find(capture.type(), capture.id()).get().lines().segments().isNotEmpty() })
        assertEquals(listOf(50f, 500f, 700f, 400f),
            store.find(capture.type(), capture.id()).get().lines().segments()[0].toList())

        // Reopened from the projects screen, the project is read back on its capture.
        driver.close(visualization)
        val projects = driver.openDrawerItem(home, NavigationItem.Type.PROJECTS)!!
        assertTrue(driver.waitUntil(10_000) { AppDriver.find(projects.window.decorView) { it.id == R.id.item_project_visualize }?.performClick() == true })
        assertTrue(driver.opened(projects) is VisualizationActivity)
        assertTrue(driver.waitUntil(20_000) { configurator.stateHolder.displayed?.project?.let { it !== saved && it.id() == saved.id() } == true })
        assertEquals(capture.id(), configurator.environmentProvider.environment().currentBaseCapture().get().id())
    }

    @Test
    fun aCameraThatCannotOpenSaysSoAndBackLeavesIt() {
        System.clearProperty(CameraSource.PICTURE_PROPERTY)
        val home = driver.startToHome()
        driver.tapHomeShortcut(home, 2, R.string.home_shortcut_whitepage)
        val visualization = driver.opened(home)
        val configurator = Controller.configurator() as ConfiguratorControllerImpl
        assertTrue(driver.waitUntil { visualization.findViewById<android.view.View>(R.id.camera_take_photo) != null })
        val preview = visualization.findViewById<android.view.View>(R.id.camera_take_photo).parent as android.view.ViewGroup
        val surface = (preview.getChildAt(0) as CameraSourcePreview).getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        val error = visualization.getString(R.string.cannot_launch_camera)
        assertTrue(driver.waitUntil(10_000) { AppDriver.screen(visualization).contains(error) })

        visualization.onBackPressed()
        assertTrue(driver.waitUntil { configurator.state.mode3d == Mode3d.VIEWER })
        assertTrue(driver.waitUntil { visualization.findViewById<android.view.View>(R.id.camera_take_photo) == null })
        assertTrue(!visualization.isFinishing)
    }
}
