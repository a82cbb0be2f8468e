/*
 * Checks that trends and homepages stored in the cache come back through DataManager's streams,
 * taken from the default catalog and in position order. Trends must carry their points and
 * homepages their shortcuts. Each test opens an empty cache, stores rows, collects a whole stream
 * with toList().blockingGet() and closes the database.
 */
package com.talrerel.osmose.core.database.providers.cache

import com.talrerel.osmose.core.database.CacheFixture
import com.talrerel.osmose.core.database.CacheFixture.store
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeSlideProviderTest {
    @Before
    fun open() {
        CacheFixture.open()
    }

    @After
    fun close() = Database.close()

    @Test
    fun trendsOfTheCurrentCatalogComeInOrderWithTheirPoints() {
        // Catalog 1 is the default. Trend 3 belongs to catalog 2 and has the lowest position, 0,
        // so its absence from the result shows the catalog filter is applied.
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true),
            mapOf("id" to 2L, "name" to "Other", "position" to 2L, "is_default" to false))
        store(
            Table.TRENDS,
            mapOf("id" to 1L, "catalog_id" to 1L, "title" to "Second", "url" to "http://h/b.png", "position" to 2L),
            mapOf("id" to 2L, "catalog_id" to 1L, "title" to "First", "url" to "http://h/a.png", "position" to 1L),
            mapOf("id" to 3L, "catalog_id" to 2L, "title" to "Other catalog", "url" to "http://h/c.png", "position" to 0L)
        )
        // The point hangs on trend_id 1, which is "Second" (position 2), so after ordering it
        // belongs to trends[1]. Its x is stored as a Long 12 and read back as an Int.
        store(Table.PPOIS, mapOf("id" to 7L, "furniture_id" to 100L, "trend_id" to 1L, "x" to 12L, "y" to 34L))

        val trends = DataManager.trends().trends().toList().blockingGet()

        assertEquals(listOf("First", "Second"), trends.map { it.name() })
        assertEquals("http://h/a.png", trends[0].photo().get().url())
        assertEquals(listOf(100L), trends[1].pois.map { it.furnitureId })
        assertEquals(12, trends[1].pois[0].x)
        // A trend with no points is expected to have an empty list, not to fail.
        assertEquals(0, trends[0].pois.size)
    }

    @Test
    fun homepagesComeWithTheirShortcuts() {
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true))
        // Shortcuts are stored as JSON array text in one column. They are expected back as objects
        // in array order; NEXT_PAGE carries no target_id, and CATEGORY keeps target 10.
        store(
            Table.HOMEPAGES,
            mapOf("id" to 5L, "catalog_id" to 1L, "title" to "Living", "url" to "http://h/l.png", "position" to 1L,
                "shortcuts" to """[{"type":"CATEGORY","target_id":10},{"type":"NEXT_PAGE"}]""")
        )

        val pages = DataManager.homepages().homepages().toList().blockingGet()

        assertEquals(listOf("Living"), pages.map { it.name() })
        assertEquals(listOf(HomePageShortcut.ShortcutType.CATEGORY, HomePageShortcut.ShortcutType.NEXT_PAGE),
            pages[0].shortcuts.map { it.type() })
        assertEquals(10L, pages[0].shortcuts[0].targetId())
    }
}
