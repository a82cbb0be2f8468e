/*
 * Stores tags and tag links straight into the cache database and checks that serverTagsOf returns
 * only the tags linked with taggable_type "Shade" to the given id. Tag 3 is linked to id 5 only as
 * a Furniture, and as a Shade only to id 6, so it must not appear. Tags 1 and 2 are both linked to
 * shade 5 and must both come back.
 */
package com.talrerel.osmose.core.database

import android.content.Context
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The server tags shown under a shade in the screenshot overlay. */
@RunWith(RobolectricTestRunner::class)
class ServerTagsOfShadeTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
    }

    @After
    fun close() = Database.close()

    @Test
    fun onlyTheTagsLinkedToTheShadeComeBackByName() {
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.TAGS, listOf(
            mapOf("id" to 1L, "name" to "Matt", "category" to "Finish"),
            mapOf("id" to 2L, "name" to "Fsc", "category" to ""),
            mapOf("id" to 3L, "name" to "Oak", "category" to "Wood")))
        SyncTables.store(db, Table.TAG_LINKS, listOf(
            mapOf("id" to 1L, "taggable_type" to "Shade", "taggable_id" to 5L, "tag_id" to 1L),
            mapOf("id" to 2L, "taggable_type" to "Shade", "taggable_id" to 5L, "tag_id" to 2L),
            mapOf("id" to 3L, "taggable_type" to "Furniture", "taggable_id" to 5L, "tag_id" to 3L),
            mapOf("id" to 4L, "taggable_type" to "Shade", "taggable_id" to 6L, "tag_id" to 3L)))

        val tags = ParametricModelProvider.get().serverTagsOf(5L)

        // A tag with a category is expected to show as "category : name", and one with an empty
        // category as its bare name. The expected list puts tag 2 ahead of tag 1, so the result is
        // not in id order.
        assertEquals(listOf("Fsc", "Finish : Matt"), tags.map { it.displayableFullName() })
    }
}
