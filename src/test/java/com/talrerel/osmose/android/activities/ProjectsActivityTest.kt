package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.github.angads25.filepicker.model.FileListItem
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.visualization.ShadowAndroidGraphics
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * From the program's start: the drawer's projects screen sorts the stored projects, finds them by
 * a text and by a tag, renames one and gives it a keyword on its own screen, deletes another; the
 * drawer's import opens a received .proj file in 3D as a new project, and refuses a file of
 * another export version; in the R&D build, the 3D screen's tools export the project shown to a
 * .proj file, which the 3D screen's drawer import shows back.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsActivityTest {
    @get:Rule val app = AppDriver.Session()
    private val server get() = app.server
    private val driver get() = app.driver

    /** The drawer's import: the read permission allowed when asked, the file picked in the picker. */
    private fun import(home: Activity, fileName: String) {
        driver.openDrawerItem(home, NavigationItem.Type.PROJECT_IMPORT)
        val request = shadowOf(home).lastRequestedPermission
        if (request != null && home.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(driver.application).grantPermissions(*request.requestedPermissions)
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            driver.idle()
            driver.openDrawerItem(home, NavigationItem.Type.PROJECT_IMPORT)
        }
        val picker = ShadowDialog.getLatestDialog()
        val files = picker.findViewById<ListView>(com.github.angads25.filepicker.R.id.fileList)
        val position = (0 until files.adapter.count).indexOfFirst { (files.adapter.getItem(it) as FileListItem).filename == fileName }
        assertTrue((0 until files.adapter.count).map { (files.adapter.getItem(it) as FileListItem).filename }.toString(), position >= 0)
        files.performItemClick(files.adapter.getView(position, null, files), position, position.toLong())
        picker.findViewById<View>(com.github.angads25.filepicker.R.id.select).performClick()
        driver.idle()
    }

    /** The 3D screen the app asked for, with the project it is to show. */
    private fun openedIn3D(): ProjectState? {
        var opened: android.content.Intent? = null
        driver.waitUntil(5_000) { shadowOf(driver.application).nextStartedActivity?.also { opened = it } != null }
        return opened?.let {
            assertEquals(VisualizationActivity::class.java.name, it.component!!.className)
            it.getSerializableExtra(ConfiguratorState.ConfiguratorStateKey.STATE_TO_LOAD.name) as ProjectState
        }
    }

    /** Stores a project with its customer's tag, as the 3D screen's project menu does. */
    private fun stored(name: String, date: String, customer: String) {
        val project = Project()
        project.setName(name)
        project.setLastUpdateDate(java.text.SimpleDateFormat("yyyy-MM-dd").parse(date))
        project.tags().add(LocalTag(customer, LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue))
        DataLayer.projects().save(project)
        val written = CountDownLatch(1)
        DataManager.instance.execute { written.countDown() }
        written.await(10, TimeUnit.SECONDS)
    }

    private fun shown(activity: ProjectsActivity): Fragment {
        val factory = activity.supportFragmentManager.findFragmentByTag("projects_fragment_tag")!!
        return factory.childFragmentManager.findFragmentById(R.id.fragment_projects_container)!!
    }

    private fun rows(activity: ProjectsActivity): List<View> {
        driver.waitUntil(500) { false }
        val recycler = shown(activity).view!!.findViewById<RecyclerView>(R.id.fragment_projects_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun names(activity: ProjectsActivity): List<String> =
        rows(activity).map { it.findViewById<TextView>(R.id.item_project_name).text.toString() }

    private fun row(activity: ProjectsActivity, name: String): View =
        rows(activity).first { it.findViewById<TextView>(R.id.item_project_name).text.toString() == name }

    private fun dialog(manager: FragmentManager): AlertDialog {
        driver.idle()
        return manager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
    }

    private fun tags(activity: ProjectsActivity): List<CheckBox> {
        val tags = shown(activity).view!!.findViewById<ViewGroup>(R.id.fragment_projects_search_tags)
        return (0 until tags.childCount).map { tags.getChildAt(it) as CheckBox }
    }

    @Test
    fun projectsAreSortedFoundEditedAndDeleted() {
        val home = driver.startToHome()
        // Created in 3D (the project menu's job).
        stored("Bedroom", "2026-12-02", "Smith")
        stored("Attic", "2026-12-01", "Jones")

        val projects = driver.openDrawerItem(home, NavigationItem.Type.PROJECTS) as ProjectsActivity
        // Newest first; then by name.
        assertEquals(listOf("Bedroom", "Attic"), names(projects))
        projects.findViewById<View>(R.id.fragment_projects_sort_button).performClick()
        val sort = dialog(shown(projects).childFragmentManager)
        sort.listView.performItemClick(null, 1, 1)
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Attic", "Bedroom"), names(projects))

        // Found by a text, then by the customer's tag.
        projects.findViewById<View>(R.id.fragment_projects_search_button).performClick()
        driver.idle()
        shown(projects).view!!.findViewById<EditText>(R.id.fragment_projects_search_text).setText("BED")
        assertEquals(listOf("Bedroom"), names(projects))
        shown(projects).view!!.findViewById<EditText>(R.id.fragment_projects_search_text).setText("")
        tags(projects).first { it.text == "Jones" }.performClick()
        assertEquals(listOf("Attic"), names(projects))
        projects.findViewById<View>(R.id.fragment_projects_back_button).performClick()

        // Renamed and given a keyword on its own screen, then found by that keyword.
        row(projects, "Bedroom").performClick()
        driver.idle()
        val inputs = shown(projects).view!!.findViewById<ViewGroup>(R.id.fragment_project_details_input_container)
        (0 until inputs.childCount).map { inputs.getChildAt(it).findViewById<EditText>(R.id.item_input_row_input) }.first().setText("Bedroom 2")
        val keyword = shown(projects).view!!.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
            .findViewById<EditText>(R.id.item_input_view_input)
        // An empty keyword is refused.
        shown(projects).view!!.findViewById<View>(R.id.item_tag_add).performClick()
        driver.idle()
        assertEquals(projects.getString(R.string.name_must_be_filled), keyword.error?.toString())
        keyword.setText("velvet")
        shown(projects).view!!.findViewById<View>(R.id.item_tag_add).performClick()
        driver.idle()
        projects.onBackPressed()
        assertEquals(listOf("Attic", "Bedroom 2"), names(projects))
        projects.findViewById<View>(R.id.fragment_projects_search_button).performClick()
        driver.idle()
        tags(projects).filter { it.isChecked }.forEach { it.performClick() }
        tags(projects).first { it.text == "velvet" }.performClick()
        assertEquals(listOf("Bedroom 2"), names(projects))
        projects.findViewById<View>(R.id.fragment_projects_back_button).performClick()

        // Deleted, once confirmed.
        row(projects, "Attic").findViewById<View>(R.id.item_project_delete).performClick()
        dialog(projects.supportFragmentManager).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Bedroom 2"), names(projects))
    }

    @Test
    fun projectsOfAVersion36DatabaseStillShow() {
        // The local.db of a version-36 app: its project table has no photo column.
        Database.LocalHelper(driver.application).apply {
            writableDatabase.execSQL("ALTER TABLE project DROP COLUMN photo")
            writableDatabase.execSQL("INSERT INTO project (name) VALUES (?)", arrayOf("Old lounge"))
            writableDatabase.version = 36
            close()
        }
        val projects = driver.openDrawerItem(driver.startToHome(), NavigationItem.Type.PROJECTS) as ProjectsActivity
        assertEquals(listOf("Old lounge"), names(projects))
    }

    @Test
    fun importedFileOpensIn3DAndAnotherVersionIsRefused() {
        val home = driver.startToHome()
        // Project files the user received, in the downloads where the import looks.
        val downloads = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS))
        File("stubs/catalog-server/files/projects").listFiles()!!.forEach { it.copyTo(File(downloads, it.name)) }

        import(home, "shop-sample.proj")
        val state = openedIn3D()!!
        assertEquals("Shop sample", state.project.name())
        // A new project: the file's ids are dropped.
        assertEquals(-1L, state.project.id())

        // Refused: nothing opens, the screen tells that the app needs an update.
        import(home, "newer-app-sample.proj")
        assertNull(openedIn3D())
        val reason = home.getString(R.string.error_project_version_needs_app_update)
        assertTrue(driver.waitUntil(5_000) { AppDriver.find(home.window.decorView) { it is TextView && it.text.toString() == reason } != null })
    }

    @Test
    @Config(qualifiers = "mcc995", shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
    fun exportedProjectIsImportedBack() {
        val home = driver.startToHome()
        // The home page's FURNITURE shortcut opens the sofa in 3D.
        driver.tapHomeShortcut(home, 1, R.string.home_shortcut_furniture)
        var opened: android.content.Intent? = null
        assertTrue(driver.waitUntil { shadowOf(driver.application).nextStartedActivity?.also { opened = it } != null })
        val visualization = driver.start(opened!!)
        assertTrue(driver.waitUntil { Controller.configurator().state().configurations.all().isNotEmpty() })

        // The R&D tools over the 3D screen export the project shown to the downloads.
        var export: View? = null
        assertTrue(driver.waitUntil { export = visualization.findViewById(R.id.screenshotator_export_project); export != null })
        export!!.performClick()
        driver.idle()
        val downloads = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS))
        val exported = downloads.listFiles()!!.single { it.name.endsWith(".proj") }

        // The 3D screen's drawer imports the file back: the 3D screen shows it in place.
        val shown = Controller.configurator().state().projectState
        import(visualization, exported.name)
        assertTrue(driver.waitUntil { Controller.configurator().state().projectState !== shown })
        val imported = Controller.configurator().state().projectState.project
        assertEquals(listOf("Oslo sofa"), imported.allConfigurations().map { it.furniture().name() })
    }
}
