/*
 * Stores accessory, assembly, dressing and theme rows in the cache, then reads the configuration
 * answers DataLayer gives for accessories and shades. Each query is asked once for an id that has
 * matching rows and once for an id that doesn't.
 */
package com.talrerel.osmose.core.datalayer

import com.talrerel.osmose.core.database.CacheFixture
import com.talrerel.osmose.core.database.CacheFixture.store
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a furniture's accessories and shades are configured, read from the cache (Controller's wiring). */
@RunWith(RobolectricTestRunner::class)
class FurnitureConfigDataTest {
    @Before
    fun open() {
        CacheFixture.open()
    }

    @After
    fun close() = Database.close()

    @Test
    fun accessoryAndShadeConfigFollowTheCache() {
        // Furniture 5 has two accessories and furniture 6 has one. hasMultipleAccessories is
        // expected true for two and false for one.
        store(Table.ACCESSORIES, mapOf("id" to 1L, "furniture_id" to 5L), mapOf("id" to 2L, "furniture_id" to 5L),
            mapOf("id" to 3L, "furniture_id" to 6L))
        // Assembly 40 has a configuration row, giving ASSEMBLY_LOCATIONS. Assembly 41 has none,
        // giving NO_CONFIG.
        store(Table.ASSEMBLY_CONFIGURATIONS, mapOf("id" to 1L, "assembly_id" to 40L, "theme_id" to 2L))
        // Dressing configuration 7 points to theme 3, which is linked to shade 11.
        // shadeConfigFor(7) is expected to be CONFIGURABLE, and the unknown id 8 to give
        // NO_CONFIG.
        store(Table.DRESSING_CONFIGURATION, mapOf("id" to 7L, "furniture_id" to 5L, "theme_id" to 3L))
        store(Table.THEME_LINKS, mapOf("id" to 1L, "theme_id" to 3L, "shade_id" to 11L))

        assertTrue(DataLayer.CaptureServiceFactory.getAccessories().hasMultipleAccessories(5L))
        assertFalse(DataLayer.CaptureServiceFactory.getAccessories().hasMultipleAccessories(6L))
        assertEquals(AccessoryConfig.ASSEMBLY_LOCATIONS, DataLayer.current()!!.getAssemblyThemeData().getAccessoryConfig(40L))
        assertEquals(AccessoryConfig.NO_CONFIG, DataLayer.current()!!.getAssemblyThemeData().getAccessoryConfig(41L))
        assertEquals(ShadeConfig.CONFIGURABLE, DataLayer.CaptureServiceFactory.getShades().shadeConfigFor(7L))
        assertEquals(ShadeConfig.NO_CONFIG, DataLayer.CaptureServiceFactory.getShades().shadeConfigFor(8L))
    }
}
