package com.talrerel.osmose.android.activities

import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bookmarks from the program's start: two products starred in the catalogue, one removed from the bookmarks screen. */
@RunWith(RobolectricTestRunner::class)
class BookmarksActivityTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    /** From the start, the sofa and the armchair starred in the catalogue, then the bookmarks screen listing both. */
    private fun bookmarkSofaAndArmchair(steps: ShopSteps): BookmarksActivity {
        val home = driver.startToHome()
        val catalog = steps.openCategory(home, "Living room", "Sofas")
        steps.tapOnProduct(catalog, "Oslo sofa", R.id.item_category_child_bookmark)
        steps.back(catalog)
        steps.tapText(catalog, "Armchairs")
        steps.tapOnProduct(catalog, "Oslo armchair", R.id.item_category_child_bookmark)
        val bookmarks = driver.openDrawerItem(catalog, NavigationItem.Type.BOOKMARKS) as BookmarksActivity
        assertTrue(driver.waitUntil(10_000) { steps.texts(bookmarks, R.id.fragment_bookmarks_recycler, R.id.item_bookmark_name).size == 2 })
        return bookmarks
    }

    @Test
    fun twoProductsBookmarkedThenOneRemoved() {
        val steps = ShopSteps(driver)
        val bookmarks = bookmarkSofaAndArmchair(steps)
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

    @Test
    fun aTapInTheSelectionAddsTheRowThenBothAreRemoved() {
        val steps = ShopSteps(driver)
        val bookmarks = bookmarkSofaAndArmchair(steps)

        // A long press on the sofa opens the selection; a tap on the armchair adds it; remove takes both.
        val list = bookmarks.findViewById<android.support.v7.widget.RecyclerView>(R.id.fragment_bookmarks_recycler)
        val row = { name: String -> (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.item_bookmark_name)?.text == name } }
        row("Oslo sofa").performLongClick()
        driver.idle()
        row("Oslo armchair").performClick()
        driver.idle()
        steps.tapActionItem(bookmarks, R.id.menu_bookmarks_remove)

        assertTrue(driver.waitUntil(10_000) { steps.texts(bookmarks, R.id.fragment_bookmarks_recycler, R.id.item_bookmark_name).isEmpty() })
    }
}
