/*
 * Tests the catalogue screens from the home screen against the stub catalog: browsing down to a
 * datasheet, its reviews and help, searching, and the steps of a parametric category. Helpers work
 * on the view tree. tap waits for a text, finds it with find, then climbs to its clickable
 * ancestor. all collects visible views of a type. shows checks the screen dump from
 * AppDriver.screen for substrings. search fills the search panel and validates it. Most waits pass
 * the dump as the failure message, so a failing step prints what the screen showed.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.adapters.AlbumPhotoAdapter
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The catalogue from the program's start (the sample catalogue of stubs/catalog-server): browsing
 * down to a datasheet, searching, sizing a parametric furniture, and the help of its toolbar and datasheet.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogActivityTest {
    /**
     * The rule gives each test its own driver, read through the getter.
     */
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    /** The drawer's catalogue, gone down to [path] (the texts tapped one after the other). */
    private fun openCatalog(vararg path: String): Activity {
        // The !! fails the test if the drawer's catalogue opened nothing.
        val catalog = driver.openDrawerItem(driver.startToHome(), NavigationItem.Type.CATALOG)!!
        assertTrue(catalog is CatalogActivity)
        // Each tap waits for its text, so every step of the path can follow a background load.
        path.forEach { tap(catalog, it) }
        return catalog
    }

    /** Taps the view showing [text] (its clickable row), once it is shown. */
    private fun tap(activity: Activity, text: String) {
        assertTrue(AppDriver.screen(activity), driver.waitUntil(10_000) { find(activity.window.decorView, text) != null })
        var view: View? = find(activity.window.decorView, text)
        // Climbs to the first clickable ancestor. as? View ends the climb at a non-View root, and
        // then the !! fails the test.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        driver.idle()
    }

    /**
     * Depth-first, so the first matching text in child order wins. An INVISIBLE or GONE view hides
     * its whole subtree. EditTexts are skipped so that typed values never match.
     */
    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view !is EditText && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Appends to out and returns it. The root itself counts, and hidden subtrees are skipped, so
     * indexes count only visible views.
     */
    private fun <T : View> all(view: View, type: Class<T>, out: MutableList<T> = ArrayList()): List<T> {
        if (view.visibility != View.VISIBLE) return out
        if (type.isInstance(view)) out.add(type.cast(view))
        if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i), type, out)
        return out
    }

    /**
     * Substring match on the dump, so "45" also matches any longer text that contains it.
     */
    private fun shows(activity: Activity, vararg texts: String): Boolean {
        val screen = AppDriver.screen(activity)
        return texts.all { screen.contains(it) }
    }

    /** Types [text] in the search panel's field and launches the search. */
    private fun search(activity: Activity, text: String) {
        val panel = activity.findViewById<View>(R.id.search_panel)
        // The panel's fields load after it appears, so the wait also needs at least one EditText.
        // The first one is the text field.
        assertTrue(AppDriver.screen(activity), driver.waitUntil(10_000) { panel.visibility == View.VISIBLE && all(panel, EditText::class.java).isNotEmpty() })
        all(panel, EditText::class.java)[0].setText(text)
        panel.findViewById<View>(R.id.search_panel_validate).performClick()
        driver.idle()
    }

    @Test
    @Config(qualifiers = "h1600dp") // the whole datasheet on screen, down to its album and reviews
    fun homeCatalogOpensOnItsCatalogThenGoesDownACategoryToTheDatasheetWithPhotosFieldsAndReviews() {
        // The home's catalogs button shows the categories of its catalog; a category opens the
        // catalogue screen on that category.
        val home = driver.startToHome()
        // The home's catalogs button lists categories; tapping Sofas starts the catalogue from the
        // home screen.
        tap(home, home.getString(R.string.catalogs))
        tap(home, "Sofas")
        val catalog = driver.followNextStarted(home)!!
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "Oslo corner sofa", "Oslo sofa") })
        // The corner sofa's row (the one product with a web link) opens its link.
        all(catalog.window.decorView, View::class.java).single { it.id == R.id.item_category_child_web }.performClick()
        assertEquals("https://www.example.com/oslo-corner-sofa", shadowOf(catalog).nextStartedActivity.dataString)
        tap(catalog, "Oslo sofa")

        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) {
            // The labels end with " :", spaced as the datasheet prints them.
            shows(catalog, "Oslo sofa", "849.00", "Three-seat sofa in fabric.", "OSL-3S", "Width :", "210 cm", "Weight :",
                "62.5 kg", "Materials :", "Oak frame, wool fabric", "Parcels :", "Seat height", "45", "Collection : Oslo")
        })
        // The album holds the sofa's two photos.
        assertEquals(2, all(catalog.window.decorView, RecyclerView::class.java).mapNotNull { it.adapter as? AlbumPhotoAdapter }
            .single().itemCount)
        // Reviews, the newest first.
        val screen = AppDriver.screen(catalog)
        // Fails if the first review is missing, since indexOf gives -1, or if it comes after the
        // second.
        assertTrue(screen, screen.indexOf("Comfortable, a bit long to assemble.") in 0 until screen.indexOf("Deep seats, the fabric holds up well."))
        // Titled by its furniture.
        assertEquals("Oslo sofa", catalog.title.toString())
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun datasheetReviewsOpenBestRatedFirstAndBackClosesThemOnTheDatasheet() {
        val catalog = openCatalog("Living room", "Sofas", "Oslo sofa")
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "Oak frame, wool fabric") })
        catalog.findViewById<View>(R.id.item_description_comments_more).performClick()
        driver.idle()
        // Returns null while the full reviews list is absent, otherwise the texts of its visible
        // TextViews.
        val reviews = { catalog.findViewById<View>(R.id.fragment_review_full_recycler)?.let { all(it, TextView::class.java).map { v -> v.text.toString() } } }
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { reviews()?.contains("Comfortable, a bit long to assemble.") == true })
        val texts = reviews()!!
        assertTrue(texts.toString(), texts.indexOf("Deep seats, the fabric holds up well.") < texts.indexOf("Comfortable, a bit long to assemble."))

        // Back closes the reviews, not the datasheet.
        catalog.onBackPressed()
        driver.idle()
        // The list's view is gone after back, while the datasheet stays.
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { reviews() == null })
        assertTrue(AppDriver.screen(catalog), shows(catalog, "Oak frame, wool fabric"))
    }

    /** The help dialog shown last (a showcase), if still shown. */
    private fun shownHelp(): CharSequence? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.showcase_message)?.text

    @Test
    fun toolbarHelpShowsTheScreensHelpAndTheDatasheetsShowsOnce() {
        val catalog = openCatalog("Living room", "Sofas")
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "Oslo sofa") })
        // Dismisses earlier dialogs, such as the screen's own help, so the latest dialog is the
        // one the menu opens.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        catalog.findViewById<android.support.v7.widget.Toolbar>(R.id.activity_base_toolbar).menu
            .performIdentifierAction(R.id.menu_open_help, 0)
        driver.idle()
        // The resource name is used as it stands.
        assertEquals(catalog.getString(R.string.showcase_catalog_furnituress), shownHelp())
        ShadowDialog.getLatestDialog().dismiss()

        // The datasheet's help shows the first time only.
        tap(catalog, "Oslo sofa")
        assertTrue(driver.waitUntil(10_000) { shownHelp() == catalog.getString(R.string.showcase_description_visualize) })
        ShadowDialog.getLatestDialog().dismiss()
        // Back returns to the list, and the sofa is opened a second time.
        catalog.onBackPressed()
        tap(catalog, "Oslo sofa")
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "OSL-3S") })
        // A wait that ends false means no help showed within 1 000.
        assertFalse(driver.waitUntil(1_000) { shownHelp() != null })
    }

    @Test
    fun searchByNameListsInTheCategoryOrderAndAnEmptySearchSaysSo() {
        // In Sofas, sorted by name: the corner sofa (second by position) comes first.
        val catalog = openCatalog("Living room", "Sofas")
        catalog.findViewById<View>(R.id.fragment_catalog_search_button).performClick()
        driver.idle()
        search(catalog, "sofa")
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "Oslo corner sofa", "Oslo sofa") })
        val screen = AppDriver.screen(catalog)
        // The newline anchors the match to a line ending in "Oslo sofa".
        assertTrue(screen, screen.indexOf("Oslo corner sofa") < screen.indexOf("Oslo sofa\n"))
        // The search button on the results opens the search panel again.
        val panel = catalog.findViewById<View>(R.id.search_panel)
        // The panel hides once the results show. Only then is the search button's reopening
        // checked.
        assertTrue(driver.waitUntil(10_000) { panel.visibility != View.VISIBLE })
        catalog.findViewById<View>(R.id.fragment_catalog_search_button).performClick()
        driver.idle()
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { panel.visibility == View.VISIBLE })

        // The drawer's search: a catalog to search in, then nothing matches.
        val searching = driver.openDrawerItem(catalog, NavigationItem.Type.SEARCH)!!
        tap(searching, "Living room")
        search(searching, "wardrobe oak")
        // The string shown when a search finds nothing.
        val empty = searching.getString(R.string.no_search_results)
        assertTrue(AppDriver.screen(searching), driver.waitUntil(10_000) { shows(searching, empty) })
    }

    @Test
    fun aHiddenAdvancedFieldNoLongerFiltersTheSearch() {
        val searching = driver.openDrawerItem(driver.startToHome(), NavigationItem.Type.SEARCH)!!
        tap(searching, "Living room")
        val panel = searching.findViewById<View>(R.id.search_panel)
        val advanced = panel.findViewById<android.widget.CheckBox>(R.id.search_panel_advanced)
        // The advanced checkbox appears once the category's fields are loaded.
        assertTrue(AppDriver.screen(searching), driver.waitUntil(10_000) { advanced.visibility == View.VISIBLE })
        advanced.isChecked = true
        // Index 1 counts visible fields only, which holds the seat height once advanced fields
        // show. Unchecking hides it again, and the search that follows ignores its 48.
        all(panel, EditText::class.java)[1].setText("48") // Seat height minimum
        advanced.isChecked = false
        search(searching, "oslo")
        assertTrue(AppDriver.screen(searching), driver.waitUntil(10_000) { shows(searching, "Oslo sofa", "Oslo corner sofa", "Oslo armchair") })
    }

    @Test
    fun parametricCategoryAsksTheSizesThenTheDoorsThenListsItsFurniture() {
        val catalog = openCatalog("Living room", "Wardrobes")
        // The Next button shows the size step.
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, catalog.getString(R.string.next)) })
        val inputs = all(catalog.window.decorView, EditText::class.java)
        // The first field gets 2000 and the second 2400.
        inputs[0].setText("2000")
        inputs[1].setText("2400")
        tap(catalog, catalog.getString(R.string.next))

        // 2000 mm with doors of 600 to 1000 mm: 2 or 3 doors.
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "(2)", "(3)") && !shows(catalog, "(4)") })
        // Picks 3 doors before going on.
        tap(catalog, "3")
        tap(catalog, catalog.getString(R.string.next))
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "Fjord wardrobe", "990.00") })
    }

    @Test
    fun parametricDepthIsTypedWhenTheFurnitureIsNotFittedBetweenTwoWalls() {
        val catalog = openCatalog("Living room", "Wardrobes")
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, catalog.getString(R.string.next)) })
        // "No": the depth input shows, and its typed depth is checked against 300 to 700 mm.
        tap(catalog, catalog.getString(R.string.parametric_no))
        // Choosing "No" adds a third field, the depth.
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { all(catalog.window.decorView, EditText::class.java).size == 3 })
        val inputs = all(catalog.window.decorView, EditText::class.java)
        assertTrue(inputs[2].isEnabled)
        inputs[0].setText("2000")
        inputs[1].setText("2400")
        // 900 is outside 300 to 700, so Next leaves an error on the field's TextInputLayout, found
        // by climbing from the field.
        inputs[2].setText("900")
        tap(catalog, catalog.getString(R.string.next))
        var layout = inputs[2].parent as View
        while (layout !is android.support.design.widget.TextInputLayout) layout = layout.parent as View
        assertTrue(AppDriver.screen(catalog), layout.error != null)
        // 650 is within range, so Next goes on to the door choice.
        inputs[2].setText("650")
        tap(catalog, catalog.getString(R.string.next))
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) { shows(catalog, "(2)", "(3)") })
    }
}
