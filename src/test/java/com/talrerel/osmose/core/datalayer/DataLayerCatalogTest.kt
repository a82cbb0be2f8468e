/*
 * Checks that a synced catalogue reads back through DataLayer. It expects the default catalog, its
 * root categories, a root's children, a category's furnitures with a room filter applied, and the
 * category found back from a furniture id. Rows are stored with CacheFixture and read as Rx
 * streams collected with toList().blockingGet().
 */
package com.talrerel.osmose.core.datalayer

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.CacheFixture
import com.talrerel.osmose.core.database.CacheFixture.store
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerCatalogTest {
    @Before
    fun open() {
        CacheFixture.open()
    }

    @After
    fun close() = Database.close()

    @Test
    fun syncedCatalogueIsReadBackThroughTheDataLayer() {
        // Only catalog 2, "Main", has is_default set, and defaultCatalog is expected to return it.
        store(
            Table.CATALOGS,
            mapOf("id" to 1L, "name" to "Outlet", "position" to 2L, "is_default" to false),
            mapOf("id" to 2L, "name" to "Main", "position" to 1L, "is_default" to true)
        )
        // A null parent_id marks a root here. The root "Empty" is expected to be left out of the
        // roots; it is the only root with no furniture anywhere under it.
        store(
            Table.CATEGORIES,
            mapOf("id" to 10L, "parent_id" to null, "name" to "Kitchens", "catalog_id" to 2L, "position" to 1L),
            mapOf("id" to 11L, "parent_id" to null, "name" to "Empty", "catalog_id" to 2L, "position" to 2L),
            mapOf("id" to 12L, "parent_id" to 10L, "name" to "Cabinets", "catalog_id" to 2L, "position" to 1L)
        )
        // Pantry is a room with no price. EXCLUDE_ROOMS must drop it, leaving only TC-1.
        store(
            Table.FURNITURES,
            mapOf("id" to 100L, "name" to "Tall cabinet", "reference" to "TC-1", "category_id" to 12L, "catalog_id" to 2L,
                "position" to 1L, "price" to "249.90", "is_room" to false),
            mapOf("id" to 101L, "name" to "Pantry", "reference" to "P-1", "category_id" to 12L, "catalog_id" to 2L,
                "position" to 2L, "is_room" to true)
        )

        val catalog = DataLayer.catalogData().defaultCatalog(false)!!
        assertEquals("Main", catalog.name())

        val roots = DataLayer.categoryData().getRootCategories(catalog).toList().blockingGet()
        assertEquals(listOf("Kitchens"), roots.map { it.name() })
        val children = DataLayer.categoryData().listChildCategories(roots[0]).toList().blockingGet()
        assertEquals(listOf("Cabinets"), children.map { it.name() })

        val furnitures = DataLayer.furnitures().fromCategories(
            children, Optional.absent(), Optional.absent(), FurnitureData.DisplayableRule.ALL, FurnitureData.RoomRule.EXCLUDE_ROOMS
        ).toList().blockingGet()
        assertEquals(listOf("TC-1"), furnitures.map { it.reference() })
        // The price stored as the text "249.90" must come back as a decimal whose plain form keeps
        // the trailing zero.
        assertEquals("249.90", furnitures[0].price().get().toPlainString())
        // The furniture's catalog is expected to be the default catalog, row 2.
        assertEquals(catalog.id(), furnitures[0].catalog().id())
        assertEquals("Cabinets", DataLayer.categoryData().getCategoryOfFurniture(100L)!!.name())
    }
}
