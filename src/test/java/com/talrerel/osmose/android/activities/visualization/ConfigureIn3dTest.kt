package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.LongArray
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.choosers.categories.shades.ChooserCategoryShades
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the program's start: the sofa opened in 3D from the home is selected (the engine's
 * selection of a tap on its model: no GL surface exists here), the top bar shows its name and
 * price; saved as a project from the 3D screen's project menu (a shade chosen afterwards is saved
 * with it), it opens again in 3D from the projects screen. A point of configuration on the sofa offers its zone's shades (a shade chosen
 * is held), and the themes button its dressing themes (a theme chosen dresses its zone). The point of
 * information on the sofa's model, tapped in the engine, shows its popup; the engine's starting
 * camera frames the sofa as the settings' initial zoom says, and its zone's point tapped there
 * offers its shades.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
class ConfigureIn3dTest {
    @get:Rule val app = AppDriver.Session()
    private val server get() = app.server
    private val driver get() = app.driver

    private fun button(activity: Activity, label: String): View =
        AppDriver.find(activity.window.decorView) { it.contentDescription == label || (it is TextView && it.text.toString() == label) }
            ?: throw AssertionError("No $label in " + AppDriver.screen(activity))

    @Test
    fun selectedFurnitureShowsItsPriceAndItsSavedProjectOpensAgainIn3d() {
        val home = driver.startToHome()
        val screen = driver.openSofaIn3d(home)
        val configurator = Controller.configurator()

        // A tap on the sofa's model selects it: the top bar shows its name and price.
        val sofa = configurator.state().projectState.project.allConfigurations().first()
        CommandService.Events.selectionChanged(LongArray(longArrayOf(sofa.instanceId())))
        val title = screen.findViewById<TextView>(R.id.fragment_visualization_top_title)
        val price = screen.findViewById<TextView>(R.id.fragment_visualization_top_price)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { title.text.toString() == "Oslo sofa" && price.text.toString().startsWith("849") })

        // Saved as the project "Living" from the project menu.
        button(screen, screen.getString(R.string.save_project)).performClick()
        driver.idle()
        (AppDriver.find(screen.window.decorView) { it is EditText } as EditText).setText("Living")
        button(screen, screen.getString(R.string.create)).performClick()
        driver.idle()
        assertTrue(driver.waitUntil(5_000) { configurator.state().projectState.project.id() > 0L })
        val saved = configurator.state().projectState.project
        // A shade chosen afterwards is saved with it.
        val stored = saved.allConfigurations().single()
        CommandService.Events.configPointSelected(POISelector.ConfigPointData(stored.instanceId(), ""))
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Fabrics" } != null })
        (button(screen, "Fabrics").parent as View).performClick()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Mustard" } != null })
        (button(screen, "Mustard").parent as View).performClick()
        assertTrue(driver.waitUntil(5_000) { stored.shades().values.map { it.name() } == listOf("Mustard") })
        // (The save runs in the background: its shade row is awaited.)
        assertTrue(driver.waitUntil(10_000) {
            Database.instance()!!.localDb().rawQuery("SELECT COUNT(*) FROM ${ConfigurationContract.ConfigurationShadeDB.TABLE_NAME}", null)
                .use { it.moveToFirst() && it.getInt(0) > 0 }
        })
        // Back closes the chooser, then leaves the 3D screen.
        screen.onBackPressed()
        driver.idle()
        screen.onBackPressed()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(5_000) { screen.isFinishing })
        driver.close(screen)

        // From the projects screen, the project opens again in 3D with the sofa.
        val projects = driver.openDrawerItem(home, NavigationItem.Type.PROJECTS)!!
        assertTrue(driver.waitUntil(10_000) { AppDriver.find(projects.window.decorView) { it is TextView && it.text.toString() == "Living" } != null })
        AppDriver.find(projects.window.decorView) { it.id == R.id.item_project_visualize }!!.performClick()
        driver.idle()
        val reopened = driver.opened(projects)
        assertTrue(reopened is VisualizationActivity)
        // The project read back from the projects' database, displayed with its models.
        assertTrue(driver.waitUntil(20_000) {
            (configurator as ConfiguratorControllerImpl).stateHolder.displayed?.project?.let { it !== saved && it.id() == saved.id() } == true
        })
        assertEquals("Living", configurator.state().projectState.project.name())
        assertEquals(listOf("Oslo sofa"), configurator.state().projectState.project.allConfigurations().map { it.furniture().name() })
        assertEquals(listOf("Mustard"), configurator.state().projectState.project.allConfigurations().single().shades().values.map { it.name() })
    }

    @Test
    fun theSofaTakesAShadeThenAThemeChosenIn3d() {
        val home = driver.startToHome()
        val screen = driver.openSofaIn3d(home)
        val configurator = Controller.configurator()
        val sofa = configurator.state().projectState.project.allConfigurations().first()
        CommandService.Events.selectionChanged(LongArray(longArrayOf(sofa.instanceId())))
        driver.idle()
        // Its dressing has no default theme: no shade yet.
        assertEquals(emptyList<String>(), sofa.shades().values.map { it.name() })
        // A tap on the sofa's point of configuration: the chooser offers the shade categories of its zone.
        CommandService.Events.configPointSelected(POISelector.ConfigPointData(sofa.instanceId(), ""))
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) {
            AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Fabrics" } != null
        })
        (button(screen, "Fabrics").parent as View).performClick()
        driver.idle()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) {
            AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Mustard" } != null
        })
        (button(screen, "Mustard").parent as View).performClick()
        driver.idle()
        assertTrue(sofa.shades().values.map { it.name() }.toString(), driver.waitUntil(5_000) { sofa.shades().values.map { it.name() } == listOf("Mustard") })
        // Its tab, tapped again, goes back from the shades to the categories.
        fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        screen.findViewById<ViewGroup>(R.id.fragment_part_chooser_main_buttons).getChildAt(0).performClick()
        assertTrue(driver.waitUntil(5_000) { fragments((screen as FragmentActivity).supportFragmentManager).any { it is ChooserCategoryShades } })

        // Back to the 3D view (the device's Back), the themes button offers the sofa's dressing themes:
        // Slate dresses its zone again.
        screen.onBackPressed()
        driver.idle()
        button(screen, screen.getString(R.string.help_3d_change_shade_title)).performClick()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) {
            AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Slate" } != null
        })
        (button(screen, "Slate").parent as View).performClick()
        driver.idle()
        assertTrue(sofa.shades().values.map { it.name() }.toString(), driver.waitUntil(5_000) {
            sofa.themeInstance().theme().orNull()?.name() == "Slate" && sofa.shades().values.map { it.name() } == listOf("Slate grey")
        })
    }

    @Test
    fun theServersSettingsShowTheDatasheetAndTheNavigationButtons() {
        val home = driver.startToHome()
        val screen = driver.openSofaIn3d(home)
        val configurator = Controller.configurator()
        val sofa = configurator.state().projectState.project.allConfigurations().first()
        CommandService.Events.selectionChanged(LongArray(longArrayOf(sofa.instanceId())))
        assertTrue(driver.waitUntil(5_000) { configurator.targetConfiguration().isPresent })
        // The server's settings (api/version) show the datasheet: the sofa's opens beside the 3D view.
        button(screen, screen.getString(R.string.datasheet)).performClick()
        val toolbox = screen.findViewById<View>(R.id.visualization_toolbox_right_container)
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { AppDriver.find(toolbox) { it is TextView && it.text.toString() == "Oslo sofa" } != null })
        // Back closes it, the 3D screen stays.
        screen.onBackPressed()
        driver.idle()
        assertFalse(screen.isFinishing)
        // Next shows the next furniture of the sofa's category in its place, previous the sofa again.
        button(screen, screen.getString(R.string.next)).performClick()
        assertTrue(driver.waitUntil(20_000) {
            (configurator as ConfiguratorControllerImpl).stateHolder.displayed?.project?.allConfigurations()?.map { it.furniture().name() } == listOf("Oslo corner sofa")
        })
        CommandService.Events.selectionChanged(LongArray(longArrayOf(configurator.state().projectState.project.allConfigurations().first().instanceId())))
        assertTrue(driver.waitUntil(5_000) { configurator.targetConfiguration().isPresent })
        // The web link in 3D (a server setting too) opens the selected corner sofa's web page.
        button(screen, screen.getString(R.string.website)).performClick()
        assertEquals("https://www.example.com/oslo-corner-sofa", org.robolectric.Shadows.shadowOf(screen).nextStartedActivity?.dataString)
        button(screen, screen.getString(R.string.previous)).performClick()
        assertTrue(driver.waitUntil(20_000) { configurator.state().projectState.project.allConfigurations().map { it.furniture().name() } == listOf("Oslo sofa") })
        // The catalogue (the navigation menu) has the bookmarks among its tabs.
        button(screen, screen.getString(R.string.help_3d_add_product_title)).performClick()
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { screen.findViewById<View>(R.id.multi_catalog_bookmarks_button)?.isShown == true })
    }

    @Test
    fun theStartingCameraFramesTheSofaAsTheZoomSettingSaysAndItsZonesPointOffersItsShades() {
        // The settings' distance (initial zoom) left at its default, 1: the camera stands where the sofa's bounds just fit the view.
        val (screen, engine, sofa) = driver.sofaInEngine(driver.startToHome())
        driver.tapPoint(engine, sofa) { it.poi?.legend == "" }
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000) { AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Fabrics" } != null })
        val bounds = engine.content().objectsOf(sofa.instanceId())[""]!!.visibleBounds
        assertEquals(bounds.getDimensions(Vector3()).len() / 2, engine.camera().position.dst(bounds.getCenter(Vector3())) * Math.sin(Math.toRadians(22.5)).toFloat(), 1f)
    }

    @Test
    fun theSofasPointOfInformationTappedShowsItsPopup() {
        val (screen, engine, sofa) = driver.sofaInEngine(driver.startToHome())
        // Its model's point of information (POI 1 of its catalogue), tapped where the engine shows it, opens its popup.
        val popupShown = { AppDriver.find(screen.window.decorView) { it is TextView && it.text.toString() == "Removable covers" && it.isShown } != null }
        driver.tapPoint(engine, sofa) { it.asInfoPoint() != null }
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000, popupShown))
        // Closed, the popup opens again at the next tap on its point.
        driver.click(screen, R.id.item_popup_close)
        assertTrue(driver.waitUntil(10_000) { !popupShown() })
        driver.tapPoint(engine, sofa) { it.asInfoPoint() != null }
        assertTrue(AppDriver.screen(screen), driver.waitUntil(10_000, popupShown))
    }
}
