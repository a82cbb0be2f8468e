package com.talrerel.osmose.android.activities

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.BookmarkFragments
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseAccess
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.utils.functions.Callback
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Bookmarks (J10): two products bookmarked are listed; one selected and removed leaves the other. */
@RunWith(RobolectricTestRunner::class)
class BookmarksActivityTest {

    @Before
    fun open() {
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(
            mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true, "currency" to "EUR")))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "OSLO-3", "category_id" to 10L, "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 101L, "name" to "Bergen chair", "reference" to "BRG-1", "category_id" to 10L, "catalog_id" to 1L, "position" to 2L)))
        DataLayer.instance().invalidate()
    }

    @After
    fun close() = Database.close()

    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    private fun names(fragment: BookmarkFragments): List<String> {
        settle()
        val recycler = fragment.view!!.findViewById<RecyclerView>(R.id.fragment_bookmarks_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return (0 until recycler.adapter!!.itemCount).mapNotNull {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_bookmark_name)?.text?.toString()
        }
    }

    @Test
    fun bookmarkedProductsAreListedAndOneIsRemoved() {
        for (id in listOf(100L, 101L)) {
            BookmarksHelper.toggleBookmark(DataLayer.furnitures().loadFurniture(id), SubscriptionHelper(), Callback<Boolean> { }, Consumer { throw it })
        }
        settle()
        assertTrue(DatabaseAccess.getInstance().isBookmarked(100L))

        val activity = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("bookmark_fragment_tag") as BookmarkFragments
        assertEquals(setOf("Oslo sofa", "Bergen chair"), names(fragment).toSet())

        val recycler = fragment.view!!.findViewById<RecyclerView>(R.id.fragment_bookmarks_recycler)
        val sofa = (0 until recycler.adapter!!.itemCount).first {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_bookmark_name)?.text == "Oslo sofa"
        }
        recycler.findViewHolderForAdapterPosition(sofa)!!.itemView.performLongClick()
        assertTrue(fragment.onActionMenuClicked(R.id.menu_bookmarks_remove))

        assertEquals(listOf("Bergen chair"), names(fragment))
        assertFalse(DatabaseAccess.getInstance().isBookmarked(100L))
        assertTrue(DatabaseAccess.getInstance().isBookmarked(101L))
    }
}
