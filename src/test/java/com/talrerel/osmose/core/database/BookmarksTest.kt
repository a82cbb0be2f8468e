/*
 * Checks that bookmarks added and removed through DataManager end up in the local database. After
 * adding 4 and 9 and then removing 4, only 9 should be reported, both by DatabaseAccess and by the
 * bookmarks' furniture-id stream.
 */
package com.talrerel.osmose.core.database

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    @After
    fun close() = Database.close()

    @Test
    fun bookmarksAreStoredInTheLocalDatabase() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        val bookmarks = DataManager.bookmarks()

        bookmarks.add(listOf(4L, 9L))
        bookmarks.remove(listOf(4L))

        assertTrue(DatabaseAccess.getInstance().isBookmarked(9L))
        assertFalse(DatabaseAccess.getInstance().isBookmarked(4L))
        // blockingFirst waits only for the stream's first emitted list.
        assertEquals(listOf(9L), bookmarks.furnitureIds().blockingFirst())
    }
}
