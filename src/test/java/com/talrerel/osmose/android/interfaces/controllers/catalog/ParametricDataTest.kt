/*
 * Checks how CatalogControllerParametric.ParametricData sizes a furniture against catalog 1, whose
 * bounds the set-up writes into the cache before each test. The data is given its catalog id,
 * takes sizes through setBigDecimal and a door count through setInteger, and is asked which of the
 * given attributes still lack an accepted value. The filled data is then saved into a Bundle and
 * restored into a fresh instance, whose export must carry every value set earlier.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

import android.content.Context
import android.os.Bundle
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric.AttributeSelection.AttributeValue
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric.AttributeSelection.Integers
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** Sizing a parametric furniture: sizes within the catalog's bounds, then the door count. */
@RunWith(RobolectricTestRunner::class)
class ParametricDataTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
        // The bounds are given as JSON strings, not numbers: width from 400 to 3000 and height
        // from 1000 to 2600. ParametricData reaches them through the catalog id the test sets.
        SyncTables.store(Database.instance()!!.cacheDb(), SyncTables.Table.CATALOGS, listOf(mapOf(
            "id" to 1L, "name" to "Wardrobes", "position" to 1L, "is_default" to true,
            "parametric_configuration" to """{"width_min": "400", "width_max": "3000", "height_min": "1000", "height_max": "2600"}"""
        )))
    }

    @After
    fun close() = Database.close()

    @Test
    fun sizesOutOfTheCatalogBoundsAreRefusedThenTheChoiceIsExported() {
        val data = CatalogControllerParametric.ParametricData()
        data.catalogId = 1L
        val sizes = arrayOf(AttributeValue.WIDTH, AttributeValue.HEIGHT)

        // Nothing is set yet, so every attribute asked about comes back: getSelected answers with
        // the attributes still lacking an accepted value.
        assertEquals(setOf(AttributeValue.WIDTH, AttributeValue.HEIGHT), data.getSelected(sizes))
        data.setBigDecimal(AttributeValue.WIDTH, BigDecimal("3200"))
        data.setBigDecimal(AttributeValue.HEIGHT, BigDecimal("2400"))
        // 3200 is above the width_max of 3000, so WIDTH stays selected. 2400 lies between 1000 and
        // 2600, so HEIGHT is taken.
        assertEquals(setOf(AttributeValue.WIDTH), data.getSelected(sizes))
        data.setBigDecimal(AttributeValue.WIDTH, BigDecimal("1800"))
        assertTrue(data.getSelected(sizes).isEmpty())
        // Both sizes are now accepted, yet hasInformation stays false while no door count has been
        // set.
        assertFalse(data.hasInformation())

        data.setInteger(Integers.ITEM_COUNT, 3)
        assertTrue(data.getSelected(arrayOf(Integers.ITEM_COUNT)).isEmpty())
        val saved = Bundle()
        // The restored instance is never given a catalog id. The Bundle round trip alone must
        // carry both sizes and the count of 3 for export to return them.
        data.saveState(saved)
        val restored = CatalogControllerParametric.ParametricData()
        restored.restoreState(saved)
        val information = restored.export()
        assertEquals(ParametricType.OPTIMUM_CLASSIC, information.type)
        assertEquals(1800f, information.width)
        assertEquals(2400f, information.height)
        assertEquals(3, information.doorPanelCount)
    }
}
