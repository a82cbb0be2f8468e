package com.talrerel.osmose.core.controller.utils

import android.content.Context
import android.os.Looper
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.json.writer.Exporter
import com.talrerel.osmose.core.controller.utils.json.writer.ProjectExport
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A project exported to a .proj file and imported back (the drawer's import): the project read
 * from it opens in 3D as a new project (its ids dropped); a file of another export version opens
 * nothing.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectImportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = app
        })
        AppPreferences.initialize(app)
    }

    @After
    fun close() = Database.close()

    private fun exported(version: Int): File {
        val project = Project()
        project.setId(9L)
        project.setName("Imported kitchen")
        val constructor = Exporter::class.java.getDeclaredConstructor(Project::class.java)
        constructor.isAccessible = true
        val json = Exporter.toJson(constructor.newInstance(project))
            .replace("\"project_export_version\":1", "\"project_export_version\":$version")
        val file = File(app.cacheDir, "kitchen_v$version.proj")
        file.writeText(json)
        return file
    }

    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    @Test
    fun projectFileOpensInThreeDAndAnotherVersionIsRefused() {
        val project = Project()
        project.setId(9L)
        project.setName("Imported kitchen")
        // Exported by the 3D screen's tools into the downloads, where the import looks.
        val file = ProjectExport.export(project)
        assertEquals("Imported kitchen.proj", file.name)
        ConfiguratorOpener.readAndDisplayProject(SubscriptionHelper(), file)
        settle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.talrerel.osmose.android.activities.VisualizationActivity", opened.component!!.className)
        val state = opened.getSerializableExtra(ConfiguratorState.ConfiguratorStateKey.STATE_TO_LOAD.name) as ProjectState
        assertEquals("Imported kitchen", state.project.name())
        assertEquals(-1L, state.project.id())

        ConfiguratorOpener.readAndDisplayProject(SubscriptionHelper(), exported(2))
        settle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
