/*
 * Stores one category holding three displayable furnitures at positions 1 to 3, then steps through
 * them with DataSnapshot.navigate. The setup opens a fresh database and invalidates DataLayer
 * before any rows are written.
 */
package com.talrerel.osmose.core.datalayer.cached

import android.content.Context
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The configurator's next / previous furniture: the neighbours in the category, wrapping around at the ends. */
@RunWith(RobolectricTestRunner::class)
class DataSnapshotTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
    }

    @After
    fun close() = Database.close()

    @Test
    fun navigateWrapsAroundTheCategory() {
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        // A, B and C sit at positions 1, 2 and 3, and all three are displayable.
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "A", "category_id" to 10L, "catalog_id" to 1L, "position" to 1L, "is_displayable" to true),
            mapOf("id" to 101L, "name" to "B", "category_id" to 10L, "catalog_id" to 1L, "position" to 2L, "is_displayable" to true),
            mapOf("id" to 102L, "name" to "C", "category_id" to 10L, "catalog_id" to 1L, "position" to 3L, "is_displayable" to true)))
        val first = DataLayer.furnitures().loadFurniture(100L)!!
        val last = DataLayer.furnitures().loadFurniture(102L)!!

        // From A, a step of +1 gives B (101).
        assertEquals(101L, DataSnapshot.navigate(first, 1).blockingGet().id())
        // From the last furniture, C, a step of +1 wraps around to A (100).
        assertEquals(100L, DataSnapshot.navigate(last, 1).blockingGet().id())
        // From A, a step of -1 wraps back to C (102).
        assertEquals(102L, DataSnapshot.navigate(first, -1).blockingGet().id())
    }
}
