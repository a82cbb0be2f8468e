/*
 * Runs the app from the launcher through login and download to the home, then opens
 * VisualizationActivity over an empty project and exercises its project menu and its step help.
 * Views are looked up through AppDriver.find by content description or text. driver.idle() is
 * called after each click so that posted UI work has run before the asserts. The project state is
 * read from the configurator controller, and the stored projects from DataLayer.
 */
package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 3D screen from the program's start (the launcher's login, the download from the stubs/
 * server): its project menu refuses an empty name and creates the named project, and its help
 * button opens the step-by-step help of the buttons shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class ConfiguratorFromStartTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    /**
     * Matches a view by its content description or a TextView's exact text. When nothing matches,
     * it fails with a dump of the screen, which shows what was there.
     */
    private fun button(activity: Activity, label: String): View =
        AppDriver.find(activity.window.decorView) { it.contentDescription == label || (it is TextView && it.text.toString() == label) }
            ?: throw AssertionError("No $label in " + AppDriver.screen(activity))

    /** The program's start (login, download), then the 3D screen over an empty project. */
    private fun open3dScreen(): Activity {
        val home = driver.startToHome()
        val screen = driver.start(android.content.Intent(home, VisualizationActivity::class.java))
        // The help button showing up marks the 3D screen as ready. The result of the wait is not
        // asserted, so a missing screen shows up later as a failed button lookup.
        driver.waitUntil(10_000) { AppDriver.find(screen.window.decorView) { it.contentDescription == screen.getString(R.string.visualization_button_help) } != null }
        return screen
    }

    @Test
    fun emptyProjectNameIsRefusedAndANamedProjectIsCreated() {
        val screen = open3dScreen()
        button(screen, screen.getString(R.string.save_project)).performClick()
        driver.idle()
        // The first EditText on the screen is taken to be the name field of the project menu.
        val name = AppDriver.find(screen.window.decorView) { it is EditText } as EditText
        val create = button(screen, screen.getString(R.string.create))
        // The field opens prefilled with the default project name.
        assertEquals(screen.getString(R.string.project_default_name), name.text.toString())

        name.setText("")
        driver.idle()
        // An empty name sets an error on the field and disables the create button.
        assertEquals(screen.getString(R.string.project_name_required), name.error?.toString())
        assertFalse(create.isEnabled)
        // Clicking the disabled button creates nothing: the project keeps its negative id, which
        // creation below turns positive.
        create.performClick()
        driver.idle()
        assertTrue(Controller.configurator().state().projectState.project.id() < 0L)

        name.setText("Living")
        assertTrue(create.isEnabled)
        create.performClick()
        driver.idle()
        val project = Controller.configurator().state().projectState.project
        assertTrue(project.id() > 0L)
        // Only "Living" is stored, so the refused attempt left no project behind.
        assertEquals(listOf("Living"), DataLayer.projects().loadProjects(true, com.google.common.base.Optional.absent()).map { it.name() })
        // Creating the project closes the menu's fields.
        assertNull(AppDriver.find(screen.window.decorView) { it.id == R.id.fragment_project_menu_fields })

        // Duplicated from its menu: the copy shown and stored keeps its own name.
        button(screen, screen.getString(R.string.save_project)).performClick()
        driver.idle()
        button(screen, screen.getString(R.string.duplicate)).performClick()
        driver.idle()
        // The shown project is now the copy, named with the "(copy)" suffix.
        assertEquals("Living (copy)", Controller.configurator().state().projectState.project.name())
        // The copy is stored asynchronously, so the test polls. It sorts the names because their
        // stored order is not what is checked.
        assertTrue(driver.waitUntil(5_000) {
            DataLayer.projects().loadProjects(true, com.google.common.base.Optional.absent()).map { it.name() }.sorted() == listOf("Living", "Living (copy)")
        })
    }

    @Test
    fun helpOfThe3dScreenStepsThroughItsShownButtons() {
        val screen = open3dScreen()
        button(screen, screen.getString(R.string.visualization_button_help)).performClick()
        driver.idle()
        val progress = screen.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.fragment_visualization_step_help).visibility)
        // The viewer's gestures first, then the buttons shown that the help lists: catalogue, themes, project, cart.
        assertEquals(screen.getString(R.string.step) + " 1/5", progress.text.toString())

        // Next moves the help to step 2, the add-product step, with its title and text.
        screen.findViewById<View>(R.id.fragment_visualization_step_help_next).performClick()
        driver.idle()
        assertEquals(screen.getString(R.string.step) + " 2/5", progress.text.toString())
        assertEquals(screen.getString(R.string.help_3d_add_product_title), screen.findViewById<TextView>(R.id.fragment_visualization_step_help_title).text.toString())
        assertEquals(screen.getString(R.string.help_3d_add_product), screen.findViewById<TextView>(R.id.fragment_visualization_step_help_text).text.toString())
    }
}
