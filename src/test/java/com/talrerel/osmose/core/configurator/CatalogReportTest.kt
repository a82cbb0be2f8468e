/*
 * Stores a catalogue with two furnitures, runs the catalogue report chained to a furniture mapping
 * loader, and checks both the CSV it writes and the theme ids it reads back from a furniture's
 * screenshot folder. The report works in the background and posts to the main looper. The test
 * therefore drives that looper itself until a result or an error appears, or until 20 seconds
 * pass.
 */
package com.talrerel.osmose.core.configurator

import android.os.Looper
import com.google.common.base.Optional
import com.talrerel.osmose.core.configurator.loading.CatalogReport
import com.talrerel.osmose.core.configurator.loading.FurnitureMappingLoader
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The screenshot tools' catalogue report: every furniture's line (reference, name, count of
 * possibilities, none without an assembly) is written to the screenshots folder; the themes already photographed under a
 * furniture's folder are known by the ids in their file names.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogReportTest {

    @Test
    fun reportListsEveryFurnitureAndKnowsThePhotographedThemes() {
        // The data layer is invalidated before the rows are written to the cache database.
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "OSLO-3", "category_id" to 10L, "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 101L, "name" to "Oslo chair", "reference" to "OSLO-1", "category_id" to 10L, "catalog_id" to 1L, "position" to 2L)))

        // then hands the report to the loader as it, together with every stored furniture at
        // summary scope; start begins the work.
        val report = CatalogReport(null, "report.csv")
            .then { FurnitureMappingLoader(it, DataLayer.furnitures().all(), CatalogReport.ExportScope.SUMMARY) }
            .start()
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms and idles the main looper so that work posted to it runs. The loop
        // stops on a result, an error or the deadline.
        while (report.result == null && report.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A timeout or an error leaves the result null, and the test fails here.
        assertNotNull(report.result)
        val lines = report.result!!.readLines()
        assertEquals("reference;name;possibilities", lines[0])
        // The lines after the header are compared as a set, so their order is not checked; neither
        // furniture row stores a structure_id, and each line shows 0 possibilities.
        assertEquals(setOf("OSLO-3;Oslo sofa;0", "OSLO-1;Oslo chair;0"), lines.drop(1).toSet())

        // The folder name joins the reference and the furniture id: OSLO-3 and 100 give
        // OSLO-3_100.
        val folder = File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS), "OSLO-3_100")
        folder.mkdirs()
        File(folder, "Oak_5.jpg").writeText("")
        File(folder, "reference.json").writeText("{}")
        // Only Oak_5.jpg yields an id, 5; reference.json adds none, so the expected set is {5}.
        assertEquals(setOf(5L), CatalogReport.storedReferences(report, Optional.of("OSLO-3_100")))
    }
}
