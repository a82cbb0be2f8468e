/*
 * Builds CatalogItem screens from categories stored in the cache and checks which kind of screen
 * each category yields. The set-up writes a company, a catalog of that company with a width-only
 * parametric configuration, three categories and one displayable furniture.
 * CatalogItem.fromCategory reads a category by id or by reference and answers asynchronously; the
 * test waits for the answer with blockingGet. The database is closed after each test.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.content.Context
import com.google.common.base.Optional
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

/** Going down the catalogue: the screen a category leads to. */
@RunWith(RobolectricTestRunner::class)
class CatalogItemTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = context
        })
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.COMPANIES, listOf(mapOf("id" to 1L, "name" to "Talrerel", "display_catalog_background" to true)))
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Living", "company_id" to 1L, "position" to 1L, "is_default" to true,
            "parametric_configuration" to """{"width_min": "400", "width_max": "3000", "width_default": "1200"}""")))
        // Categories 10 and 12 both have parent_id -1, while 11 has parent 10. Only 12 carries a
        // parametric_entry_point.
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "reference" to "SOFAS", "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 11L, "parent_id" to 10L, "name" to "Corner sofas", "reference" to "CORNER", "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 12L, "parent_id" to -1L, "name" to "Wardrobes", "reference" to "WARDROBES", "catalog_id" to 1L, "position" to 2L,
                "parametric_entry_point" to "dimensions")
        ))
        // The only furniture sits in category 11, so that category has furnitures and no
        // subcategories.
        SyncTables.store(db, Table.FURNITURES, listOf(mapOf("id" to 100L, "name" to "Oslo", "reference" to "OSLO", "category_id" to 11L,
            "catalog_id" to 1L, "position" to 1L, "is_displayable" to true)))
    }

    @After
    fun close() = Database.close()

    @Test
    fun aCategoryOpensItsSubcategoriesItsFurnituresOrItsSizing() {
        // Category 10 has a child category, so its screen lists its direct children with the
        // CATEGORIES subtype. The company is reached through the catalog's company_id.
        val parent = CatalogItem.fromCategory(context, 10L).blockingGet()
        assertEquals(CatalogItem.CatalogItemType.DIRECT_CHILDREN, parent.type())
        assertEquals(CatalogItem.ScreenSubtype.CATEGORIES, parent.subtype())
        assertEquals("Talrerel", parent.company()!!.name())

        // This category is looked up by its reference rather than its id. It holds only a
        // furniture, so it opens a FURNITURES screen.
        val leaf = CatalogItem.fromCategory(context, "CORNER").blockingGet()
        assertEquals(CatalogItem.ScreenSubtype.FURNITURES, leaf.subtype())
        assertEquals("Living", leaf.catalog()!!.name())

        // The entry point "dimensions" makes this screen a sizing step. widthMax is parsed from
        // the catalog's string "3000", and after sizing the screen ends by displaying the
        // category.
        val sized = CatalogItem.fromCategory(context, 12L).blockingGet()
        assertEquals(CatalogItem.CatalogItemType.PARAMETRIC_DIMENSIONS, sized.type())
        assertEquals(3000, sized.parametricConfiguration().get().widthMax.toInt())
        assertEquals(Optional.of(CatalogItem.ParametricEndAction.DISPLAY_CATEGORY), sized.parametricEndAction())

        // An item rebuilt from an existing one with another type keeps that item's category and
        // subtype.
        val all = CatalogItem(leaf, CatalogItem.CatalogItemType.ALL_CHILDREN)
        assertEquals(leaf.category(), all.category())
        assertEquals(CatalogItem.ScreenSubtype.FURNITURES, all.subtype())
    }
}
