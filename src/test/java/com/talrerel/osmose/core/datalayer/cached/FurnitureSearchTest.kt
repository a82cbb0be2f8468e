/*
 * Runs the data layer's furniture search against a database set up under Robolectric. Before each
 * test, open initializes Database with Robolectric's application and invalidates DataLayer, whose
 * data all tests reach through static accessors. It then uses SyncTables.store to add one catalog,
 * two root categories and five displayable furnitures, and close shuts the database afterwards.
 * The two search helpers wrap one FurnitureField in a FurnitureSearch and run it on a single
 * category. They wait until the furniture names arrive, so each assertion compares plain lists.
 * Some tests store extra rows, such as datasheet values or deeper categories, on top of that
 * shared set.
 */
package com.talrerel.osmose.core.datalayer.cached

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The catalogue search: by name, in the order the category sorts its furnitures; no match, no result. */
@RunWith(RobolectricTestRunner::class)
class FurnitureSearchTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Living", "position" to 1L, "is_default" to true)))
        // parent_id -1 makes both categories roots of catalog 1. They differ only in
        // children_sorting: by name for 10 and by reference for 11. The first test tells these two
        // apart.
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "By name", "catalog_id" to 1L, "position" to 1L, "children_sorting" to "name"),
            mapOf("id" to 11L, "parent_id" to -1L, "name" to "By reference", "catalog_id" to 1L, "position" to 2L, "children_sorting" to "reference")
        ))
        // Positions and sort keys give different orders here. In category 10 the sofa has position
        // 1 and the armchair 2, yet name order puts the armchair first. In category 11 the stool
        // has position 1 but reference B-2, against the bench's B-1, so reference order puts the
        // bench first.
        SyncTables.store(db, Table.FURNITURES, listOf(
            furniture(100L, "Oslo sofa", "A-2", 10L, 1L),
            furniture(101L, "Oslo armchair", "A-3", 10L, 2L),
            furniture(102L, "Nara table", "A-1", 10L, 3L),
            furniture(200L, "Oslo stool", "B-2", 11L, 1L),
            furniture(201L, "Oslo bench", "B-1", 11L, 2L)
        ))
    }

    /**
     * Every furniture row belongs to catalog 1 and is displayable, so a search can only tell them
     * apart by category, sort keys and name.
     */
    private fun furniture(id: Long, name: String, reference: String, categoryId: Long, position: Long) =
        mapOf("id" to id, "name" to name, "reference" to reference, "category_id" to categoryId, "catalog_id" to 1L,
            "position" to position, "is_displayable" to true)

    @After
    fun close() = Database.close()

    private fun search(categoryId: Long, text: String): List<String> {
        val field = FurnitureField(SearchField.SIMPLE_SEARCH, null)
        field.textMainValue = Optional.of(text)
        return search(categoryId, field)
    }

    private fun search(categoryId: Long, field: FurnitureField): List<String> {
        val category = DataLayer.categoryData().getCategory(categoryId)!!
        // fromCategories yields the matching furnitures as an Rx stream. Their names are collected
        // with toList, and blockingGet waits for that list so the test can compare it directly.
        return DataLayer.furnitures().fromCategories(
            listOf(category), Optional.of(FurnitureSearch(listOf(field))), Optional.absent(),
            FurnitureData.DisplayableRule.ALL, FurnitureData.RoomRule.EXCLUDE_ROOMS
        ).map { it.name() }.toList().blockingGet()
    }

    @Test
    fun searchByNameFollowsTheCategorySortOrder() {
        // "oslo" keeps the sofa and the armchair but not the Nara table. "OSLO" matches in
        // category 11 just the same, so case is ignored.
        assertEquals(listOf("Oslo armchair", "Oslo sofa"), search(10L, "oslo"))
        assertEquals(listOf("Oslo bench", "Oslo stool"), search(11L, "OSLO"))
        assertTrue(search(10L, "wardrobe").isEmpty())
        // Searching from the catalog's root covers every category holding furnitures.
        val everywhere = DataLayer.categories().listCategoriesTwoLevels(Optional.absent(), DataLayer.catalogs().catalogById(1L)!!)
            .firstOrError().blockingGet()
        assertEquals(listOf("By name", "By reference"), everywhere.map { it.name() }.sorted())
        // The search is offered where there are furnitures to search.
        assertTrue(DataLayer.instance().isSearchAvailable(Optional.of(DataLayer.catalogs().catalogById(1L)!!)))
        // Deleting every row straight from the cache table leaves no furniture anywhere, after
        // which the check made with no catalog reports no search.
        Database.instance()!!.cacheDb().delete("furnitures", null, null)
        assertFalse(DataLayer.instance().isSearchAvailable(Optional.absent()))
    }

    @Test
    fun advancedSearchByADatasheetFieldKeepsTheValuesFromItsMinToItsMax() {
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.PRODUCT_SHEET_FIELD, listOf(mapOf("id" to 7L, "catalog_id" to 1L, "name" to "Seat height", "position" to 1L)))
        SyncTables.store(db, Table.DYNAMIC_FIELD_LINK, listOf(
            mapOf("id" to 1L, "fieldable_type" to "Furniture", "fieldable_id" to 100L, "name" to "Seat height", "value" to "45"),
            mapOf("id" to 2L, "fieldable_type" to "Furniture", "fieldable_id" to 101L, "name" to "Seat height", "value" to "47"),
            mapOf("id" to 3L, "fieldable_type" to "Furniture", "fieldable_id" to 102L, "name" to "Seat height", "value" to "9")))
        // single() requires exactly one advanced field for catalog 1, from the one
        // PRODUCT_SHEET_FIELD row stored above. The values linked to it are 45 for the sofa, 47
        // for the armchair and 9 for the table.
        val field = DataLayer.furnitureFields().forCatalog(DataLayer.catalogs().catalogById(1L)!!).advancedFields().single()
        field.textMainValue = Optional.of("46")
        field.textSecondaryValue = Optional.of("50")
        // Between 46 and 50 only the armchair's 47 fits; the sofa's 45 and the table's 9 are below
        // the range.
        assertEquals(listOf("Oslo armchair"), search(10L, field))
        // Up to 50, compared as numbers (9 is below 50, though not as text).
        field.textMainValue = Optional.absent()
        assertEquals(listOf("Nara table", "Oslo armchair", "Oslo sofa"), search(10L, field))
    }

    @Test
    fun categoriesListedFromTheRootKeepTheirOwnParent() {
        val db = Database.instance()!!.cacheDb()
        // A three-level chain runs from Rooms, a root, to Bedroom, then to Beds. The only new
        // furniture sits in Beds, the deepest level.
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 20L, "parent_id" to -1L, "name" to "Rooms", "catalog_id" to 1L, "position" to 3L),
            mapOf("id" to 21L, "parent_id" to 20L, "name" to "Bedroom", "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 22L, "parent_id" to 21L, "name" to "Beds", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(furniture(300L, "Oslo bed", "C-1", 22L, 1L)))
        val listed = DataLayer.categories().listCategoriesTwoLevels(Optional.absent(), DataLayer.catalogs().catalogById(1L)!!)
            .firstOrError().blockingGet()
        val beds = listed.single { it.name() == "Beds" }
        assertEquals("Bedroom", beds.parent().get().name())
        assertEquals("Rooms", beds.parent().get().parent().get().name())
    }
}
