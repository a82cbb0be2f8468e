package com.talrerel.osmose.android.activities

import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Bookmarks (J10) from the program's start: two products starred in the catalogue, one removed from the bookmarks screen. */
@RunWith(RobolectricTestRunner::class)
class BookmarksActivityTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    @Test
    fun twoProductsBookmarkedThenOneRemoved() {
        val home = driver.startToHome()
        val steps = ShopSteps(driver)
        val catalog = steps.openCategory(home, "Living room", "Sofas")
        steps.tapOnProduct(catalog, "Oslo sofa", R.id.item_category_child_bookmark)
        steps.back(catalog)
        steps.tapText(catalog, "Armchairs")
        steps.tapOnProduct(catalog, "Oslo armchair", R.id.item_category_child_bookmark)

        val bookmarks = driver.openDrawerItem(catalog, NavigationItem.Type.BOOKMARKS) as BookmarksActivity
        assertTrue(driver.waitUntil(10_000) { steps.texts(bookmarks, R.id.fragment_bookmarks_recycler, R.id.item_bookmark_name).size == 2 })
        assertEquals(setOf("Oslo sofa", "Oslo armchair"), steps.texts(bookmarks, R.id.fragment_bookmarks_recycler, R.id.item_bookmark_name).toSet())

        // A long press selects the sofa; the selection bar's remove takes it out.
        val list = bookmarks.findViewById<android.support.v7.widget.RecyclerView>(R.id.fragment_bookmarks_recycler)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.item_bookmark_name)?.text == "Oslo sofa" }
            .performLongClick()
        driver.idle()
        steps.tapActionItem(bookmarks, R.id.menu_bookmarks_remove)

        assertTrue(driver.waitUntil(10_000) { steps.texts(bookmarks, R.id.fragment_bookmarks_recycler, R.id.item_bookmark_name) == listOf("Oslo armchair") })
    }
}
