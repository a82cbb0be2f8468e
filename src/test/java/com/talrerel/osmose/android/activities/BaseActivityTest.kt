/*
 * Tests the navigation drawer of the home screen. The first test reads the drawer's titles in
 * adapter order and compares them with the string resources. It then taps each entry and checks
 * the component it starts, or the CatalogItem it passes to CatalogActivity. The second test, in
 * landscape, opens the search inside the drawer: the list is hidden while catalogs and results
 * fill the content view, and closing the drawer brings the list back. Each tap is checked through
 * Robolectric's nextStartedActivity, which takes the intent out of the queue, so each check sees
 * only the tap just made.
 */
package com.talrerel.osmose.android.activities

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.drawer.model.NavigationItem.Type
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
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
 * The navigation drawer from the program's start: its entries, and the screen each opens; with the
 * interactive menu (landscape), the entries' screens open in the drawer itself.
 */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /**
     * Gives each test its own driver. The driver getter reads it again on every use.
     */
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    @Test
    fun drawerListsItsEntriesAndEachOpensItsScreen() {
        val home = driver.startToHome()
        // Tapping the home's own entry first also shows that the queue of started intents is empty
        // at this point.
        driver.tapDrawerItem(home, Type.HOME)
        // The home's own entry opens nothing.
        assertNull(shadowOf(home).nextStartedActivity)
        val titles = drawerTitles(home)
        // Order matters: position i of the adapter must show the i-th string.
        assertEquals(listOf(R.string.title_activity_home, R.string.title_activity_search, R.string.title_activity_catalog,
            R.string.title_activity_bookmarks, R.string.title_activity_cart, R.string.title_activity_project,
            R.string.title_activity_project_import, R.string.title_activity_store_share, R.string.website_in_drawer,
            R.string.video_presentation, R.string.title_activity_settings).map { home.getString(it) }, titles)

        // mapOf keeps insertion order, so the entries are tapped in the order written. Each tap's
        // intent is checked before the next tap.
        val screens = mapOf(Type.BOOKMARKS to BookmarksActivity::class.java, Type.CART to CartActivity::class.java,
            Type.PROJECTS to ProjectsActivity::class.java, Type.WEB_LINK to WebViewClassicActivity::class.java,
            Type.VIDEO to VideoWithMenuActivity::class.java, Type.SETTINGS to SettingsActivity::class.java)
        for ((type, screen) in screens) {
            driver.tapDrawerItem(home, type)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // The catalogue opens on the catalogs; the search on the catalogs to search in.
        assertEquals(CatalogItem.CatalogItemType.CATALOGS, catalogItemOpenedBy(home, Type.CATALOG).type)
        assertEquals(CatalogItem.CatalogItemType.CATALOGS_FOR_SEARCH, catalogItemOpenedBy(home, Type.SEARCH).type)
    }

    @Test
    @Config(qualifiers = "land")
    fun interactiveMenuOpensTheSearchInTheDrawerUntilItCloses() {
        // The cast gives access to toolbarManager, whose view holds the drawer's layout.
        val home = driver.startToHome() as BaseActivity
        // The user slides the drawer open (Robolectric draws no frames: no animation).
        val drawer = home.toolbarManager!!.view
        // Passing false opens the drawer without animation.
        drawer.drawerLayout.openDrawer(drawer.drawerView, false)
        assertTrue(NavigationItem.findByType(Type.SEARCH)!!.isEnabled)

        // The search opens in the drawer on the catalogs to search in; the one picked shows its search.
        driver.tapDrawerItem(home, Type.SEARCH)
        val list = home.findViewById<View>(R.id.activity_base_drawer_list)
        val content = home.findViewById<View>(R.id.activity_base_drawer_content)
        // The search replaces the drawer's list with the content view.
        assertEquals(View.GONE, list.visibility)
        // The catalogs are read in the background.
        driver.waitUntil(10_000) { textViews(content).isNotEmpty() }
        assertEquals(listOf("Living room", "Dining room"), textViews(content).map { it.text.toString() })
        // Climbs from the text to the first clickable ancestor, the row that handles the tap.
        var row: View = textViews(content).first { it.text == "Living room" }
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        assertTrue(driver.waitUntil { textViews(content).any { it.text == "Oslo sofa" } })
        assertTrue(home.toolbarManager!!.isDrawerOpen)
        // The search result stayed in the drawer, so no activity was started.
        assertNull(shadowOf(home).nextStartedActivity)

        // Once the drawer is closed, its list is back.
        drawer.drawerLayout.closeDrawer(drawer.drawerView, false)
        // Runs what is queued after the close before the visibilities are checked.
        driver.idle()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, content.visibility)
    }

    /**
     * Collects, depth-first in child order, the TextViews that are shown with non-empty text.
     * isShown also needs every ancestor to be visible, so a hidden content view yields nothing.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view) else emptyList()
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Taps the entry, checks that CatalogActivity was started, and returns the CatalogItem in its
     * CATALOG_ITEM_KEY extra.
     */
    private fun catalogItemOpenedBy(home: android.app.Activity, type: Type): CatalogItem {
        driver.tapDrawerItem(home, type)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra("CATALOG_ITEM_KEY") as CatalogItem
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out. The !! therefore needs
     * all eleven rows bound on screen.
     */
    private fun drawerTitles(activity: android.app.Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.activity_base_drawer_list)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_drawer_title).text.toString()
        }
    }
}
