/*
 * Opens a fresh cache database and stores a catalog, two categories, three server captures and
 * their category links directly with SyncTables.store. It then reads one category's captures
 * through DataLayer. The setup invalidates DataLayer right after the database opens, in the same
 * order CacheFixture.open uses, before any rows are written.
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

/** A category's content beside its furnitures: the room photos (server captures) linked to it. */
@RunWith(RobolectricTestRunner::class)
class CategoryContentTest {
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
    fun theCapturesLinkedToACategoryComeWithTheirPhotoAndPose() {
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Living", "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 11L, "parent_id" to -1L, "name" to "Dining", "catalog_id" to 1L, "position" to 2L)))
        // Capture 7 has no image and no pose and is linked only to category 11, so it must stay
        // out of Living's list.
        SyncTables.store(db, Table.SERVER_CAPTURES, listOf(
            mapOf("id" to 5L, "catalog_id" to 1L, "name" to "Loft", "position" to 2L, "image" to "http://h/loft.png", "pose_data" to "p5"),
            mapOf("id" to 6L, "catalog_id" to 1L, "name" to "Studio", "position" to 1L, "image" to "http://h/studio.png", "pose_data" to "p6"),
            mapOf("id" to 7L, "catalog_id" to 1L, "name" to "Kitchen", "position" to 3L)))
        SyncTables.store(db, Table.CATEGORY_CAPTURE_LINK, listOf(
            mapOf("id" to 1L, "category_id" to 10L, "capture_id" to 5L),
            mapOf("id" to 2L, "category_id" to 10L, "capture_id" to 6L),
            mapOf("id" to 3L, "category_id" to 11L, "capture_id" to 7L)))

        val living = DataLayer.categoryData().getCategory(10L)!!
        val captures = DataLayer.serverCaptures().forCategory(living).toList().blockingGet()

        // Studio (position 1) is expected before Loft (position 2), so captures come in position
        // order, not id order.
        assertEquals(listOf("Studio", "Loft"), captures.map { it.name() })
        assertEquals("http://h/studio.png", captures[0].photo().get().url())
        // The pose data is expected back exactly as the stored text.
        assertEquals("p5", captures[1].poseData())
        // A capture's catalog is resolved from its catalog_id, row 1 "Main".
        assertEquals("Main", captures[0].catalog().name())
    }
}
