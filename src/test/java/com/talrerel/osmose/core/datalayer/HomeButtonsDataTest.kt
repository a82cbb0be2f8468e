/*
 * Checks the home buttons' data, first on an empty cache and then after version, catalog and
 * category rows are stored. It covers the button flags, the current catalog's primary and
 * secondary bindings, and whether any main category exists.
 */
package com.talrerel.osmose.core.datalayer

import com.talrerel.osmose.core.database.CacheFixture
import com.talrerel.osmose.core.database.CacheFixture.store
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the home's buttons open: the server's flags, the catalog's bound categories, the main categories. */
@RunWith(RobolectricTestRunner::class)
class HomeButtonsDataTest {
    @Before
    fun open() {
        CacheFixture.open()
    }

    @After
    fun close() = Database.close()

    @Test
    fun buttonsFollowTheServerAndTheDefaultCatalog() {
        // With no rows stored, the primary button is expected to show and no main categories to
        // exist.
        assertTrue(DataLayer.configuration().homeConfiguration().displayPrimaryButton)
        assertFalse(DataLayer.configuration().hasMainCategories())

        // The version row turns off only the secondary button. The primary flag is not stored, and
        // it must still read true.
        store(Table.VERSION, mapOf("id" to 1L, "version" to 3L, "home_secondary_button" to false))
        // The catalog binds its primary button to category 12 and sets no secondary binding.
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true,
            "primary_binding_id" to 12L))
        // Category 12 sets main_category, so hasMainCategories must turn true.
        store(Table.CATEGORIES, mapOf("id" to 12L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L,
            "position" to 1L, "main_category" to true))

        val home = DataLayer.configuration().homeConfiguration()
        assertTrue(home.displayPrimaryButton)
        assertFalse(home.displaySecondaryButton)
        val catalog = DataLayer.catalogs().current(true)!!
        assertTrue(catalog.hasPrimaryBinding())
        assertEquals(12L, catalog.primaryBinding())
        assertFalse(catalog.hasSecondaryBinding())
        assertTrue(DataLayer.configuration().hasMainCategories())
    }
}
