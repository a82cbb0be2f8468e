/*
 * Checks that rows stored in the cache database the way a sync stores them can be read back
 * through the cache providers. It also follows the parametric model download state as a document
 * row changes and the provider commits. A second test checks that point-of-information lookups
 * match both the catalog and the id. Each test starts from an empty cache opened by CacheFixture
 * and closes the database afterwards.
 */
package com.talrerel.osmose.core.database

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.CacheFixture.store
import com.talrerel.osmose.core.database.cache.POICache
import com.talrerel.osmose.core.database.cache.key.CacheKey
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.enums.SortingOrder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheSyncTest {
    @Before
    fun open() {
        CacheFixture.open()
    }

    @After
    fun close() = Database.close()

    @Test
    fun syncedRowsAreReadBackThroughTheCacheProviders() {
        val provider = ApiRegistry.cacheProvider
        // On the empty cache, before any document row exists, the download state is expected to be
        // EMPTY.
        assertEquals(NavigationState.EMPTY, ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false))

        // The row has a column the table doesn't know, unknown_field. store is expected to accept
        // it without failing, and the known columns must still read back below.
        store(Table.VERSION, mapOf("id" to 1L, "version" to 7L, "store_mode" to true, "hide_projects" to false, "unknown_field" to "x"))
        store(
            Table.PREDEFINED_PROJECT,
            mapOf("id" to 10L, "catalog_id" to 1L, "name" to "Kitchen B", "reference" to "K-B", "position" to 2L),
            mapOf("id" to 11L, "catalog_id" to 1L, "name" to "Kitchen A", "reference" to "K-A", "position" to 1L)
        )
        store(
            Table.CATEGORY_PREDEFINED_PROJECT_LINK,
            mapOf("id" to 1L, "category_id" to 5L, "predefined_project_id" to 10L),
            mapOf("id" to 2L, "category_id" to 6L, "predefined_project_id" to 11L)
        )
        store(Table.DOCUMENTS, mapOf("id" to 1L, "internal_id" to 3L, "internal_type" to "model", "url" to "/m.zip", "downloaded" to false, "ignored" to false))

        val version = provider.versionProvider().result()
        assertTrue(version.moveToNext())
        // The first column of the version result is expected to hold the stored version number, 7.
        assertEquals(7L, version.asLongOrZero(0))
        version.close()
        assertTrue(provider.versionProvider().isStoreModeEnabled)
        assertFalse(provider.versionProvider().areProjectsHidden())

        // Filters on category 5. Only project 10 is linked to it. "Kitchen A" would sort first by
        // name, so its absence shows the category filter is applied. Column 2 holds the name and
        // column 5 the matched category id.
        val projects = provider.predefinedProjectProvider().resultsFor(Optional.of(setOf(5L)), SortingOrder.NAME)
        assertTrue(projects.moveToNext())
        assertEquals("Kitchen B", projects.asStringOrEmpty(2))
        assertEquals(5L, projects.asLongOrZero(5))
        assertFalse(projects.moveToNext())
        projects.close()

        val mode = DownloadMode.REQUIRED
        // The only document is not downloaded, so files remain to fetch.
        assertEquals(NavigationState.FILES_TO_DOWNLOAD, ParametricModelProvider.instance().downloadState(mode, false))
        // Stores id 1 again with downloaded set to true. The next assertion expects the row to be
        // replaced: the state moves to NEEDS_POST_PROCESS, and only reaches OK after
        // provider.commit().
        store(Table.DOCUMENTS, mapOf("id" to 1L, "internal_id" to 3L, "internal_type" to "model", "url" to "/m.zip", "downloaded" to true, "ignored" to false))
        assertEquals(NavigationState.NEEDS_POST_PROCESS, ParametricModelProvider.instance().downloadState(mode, false))
        provider.commit()
        assertEquals(NavigationState.OK, ParametricModelProvider.instance().downloadState(mode, false))
    }

    @Test
    fun pointOfInformationIsReadFromItsCatalog() {
        store(
            Table.POIS,
            mapOf("id" to 3L, "catalog_id" to 1L, "name" to "Hinge", "description" to "Soft close"),
            mapOf("id" to 4L, "catalog_id" to 2L, "name" to "Other", "description" to "")
        )
        // The cache is looked up by type and cast; the cast throws if a different cache type is
        // registered for POIS.
        val cache = Database.instance()!!.caches.getCache(CacheKey.Type.POIS) as POICache

        // toList().blockingGet() collects everything PoiOnSubscribe emits until it completes.
        // Asking for POI 4 under catalog 1 is expected to give nothing, because that row belongs
        // to catalog 2.
        val pois = Flowable.create(POICache.PoiOnSubscribe(cache, 1L, 3L), BackpressureStrategy.BUFFER).toList().blockingGet()
        val missing = Flowable.create(POICache.PoiOnSubscribe(cache, 1L, 4L), BackpressureStrategy.BUFFER).toList().blockingGet()

        assertEquals(listOf("Soft close"), pois.map { it.description })
        assertTrue(missing.isEmpty())
    }
}
