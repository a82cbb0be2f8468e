/*
 * Runs the engine headless, shows a model for a configuration's shelf accessory, then runs a parts
 * removal action on it. It checks that the shelf object has left the scene and that the accessory
 * has left the configuration. The application and the engine are built for each test instance, in
 * the property initializer and the init block. stop disposes the engine and exits the application
 * after each test.
 */
package com.talrerel.osmose.core.configurator.loading

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.google.common.base.Optional
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.controller.utils.models.RemovalContext
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.stubs.gdx.HeadlessGL20
import com.talrerel.osmose.visualization.gdxengine.context.Assets
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D
import com.talrerel.osmose.visualization.gdxengine.objects.ViewFinderNode
import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** An accessory the user removes leaves the 3D scene, then its configuration. */
class PartsRemovalTest {
    private val app = HeadlessApplication(object : ApplicationAdapter() {}, HeadlessApplicationConfiguration().apply { updatesPerSecond = -1 })
    private val engine: Launcher3D

    init {
        Gdx.gl20 = HeadlessGL20()
        Gdx.gl = Gdx.gl20
        Gdx.graphics = object : MockGraphics() {
            override fun getWidth() = 800
            override fun getHeight() = 600
        }
        Gdx.input = MockInput()
        Assets.headless = true
        engine = Launcher3D(EngineMode.RENDER_MODE_VIEWER, 1, null, ViewFinderNode.ViewFinderOptions(ViewFinderNode.ViewFinderKind.FRAME), false, false)
        engine.create()
    }

    @After
    fun stop() {
        engine.dispose()
        app.exit()
    }

    @Test
    fun removedAccessoryLeavesTheSceneAndItsConfiguration() {
        val configurator = ConfiguratorControllerImpl().apply { setActive(true) }
        val configuration = Configuration()
        val shelf = Accessory(Accessory.AccessoryTempData().apply {
            id = 7L
            // The accessory's target "shelf" is the same key used for the model load and for the
            // scene checks.
            relationship = PartInstance.from(
                Optional.absent(),
                PartInstance.PartLocation(0L, -1L, listOf(PartInstance.PartTarget("shelf", Optional.absent()))),
                PartInstance.PartCompatibility(1L, 2L),
            )
        })
        configuration.storeDisplayedAccessory(shelf)
        val state = ProjectState().apply { project.addConfiguration(configuration) }
        // The project state holding the configuration is set before show, which loads the model
        // for that configuration.
        configurator.state.projectState = state
        val model = File(javaClass.getResource("/3d/test/stool.g3dj")!!.toURI())
        configurator.show(Prepared3dData(listOf(Prepared3dData.ModelLoad(
            configuration, "shelf", FileDownloader.Document(1L, "files/models/stool.g3dj", model.length(), "models"), model))))
        // Three frames let the model load and reach the scene under the "shelf" key.
        repeat(3) { engine.render() }
        assertTrue(engine.content().objectsOf(configuration.instanceId()).containsKey("shelf"))

        // The removal context ties the shelf to its configuration and project; the action starts
        // with an empty set and is given the one accessory to remove.
        PartsRemovalAction(configurator.configuratorModel, RemovalContext(configuration, shelf, state.project, false), HashSet())
            .invoke(listOf(shelf))
        // Two further frames let the removal reach the scene.
        repeat(2) { engine.render() }

        assertFalse(engine.content().objectsOf(configuration.instanceId()).containsKey("shelf"))
        // containsValue checks that the shelf is gone from the accessories under any key.
        assertFalse(configuration.accessories().containsValue(shelf))
    }
}
