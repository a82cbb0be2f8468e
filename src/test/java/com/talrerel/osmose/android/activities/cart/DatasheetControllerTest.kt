package com.talrerel.osmose.android.activities.cart

import android.os.Looper
import com.talrerel.osmose.android.controllers.common.ControllerInstances
import com.talrerel.osmose.android.controllers.screens.description.FurnitureDescriptionListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A product datasheet (DATASHEET_* controllers): the furniture's rows and its reviews, newest first. */
@RunWith(RobolectricTestRunner::class)
class DatasheetControllerTest {
    @Test
    fun datasheetShowsTheFurnitureRowsAndItsReviews() {
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Living", "position" to 1L, "is_default" to true)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "A-1", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 1L, "description" to "Three seats")))
        SyncTables.store(db, Table.COMMENTS, listOf(
            mapOf("id" to 1L, "commentable_id" to 100L, "commentable_type" to "furniture", "author" to "Ann", "content" to "Comfortable", "rating" to 4.5),
            mapOf("id" to 2L, "commentable_id" to 100L, "commentable_type" to "furniture", "author" to "Bo", "content" to "Too soft", "rating" to 2.0),
            mapOf("id" to 3L, "commentable_id" to 101L, "commentable_type" to "furniture", "author" to "Cy", "content" to "Other", "rating" to 5.0)))

        val controller = ControllerInstances.create(ControllerInstanceKey.DATASHEET_IN_ACTIVITY) as FurnitureDescriptionController
        var refreshed = 0
        controller.attachView(object : FurnitureDescriptionListener {
            override fun refreshDescription() {
                refreshed++
            }
        })
        controller.load(100L)
        val deadline = System.currentTimeMillis() + 5000
        while (!controller.getModel().isFurnitureLoaded() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertTrue(controller.getModel().isFurnitureLoaded())
        assertEquals(1, refreshed)
        assertEquals("Oslo sofa", controller.getModel().data.furniture().name())
        assertEquals(
            listOf(FurnitureDescTabs.DETAILS, FurnitureDescTabs.FULL_DESC, FurnitureDescTabs.DETAILS_MORE,
                FurnitureDescTabs.DIVIDER, FurnitureDescTabs.COMMENTS),
            controller.getModel().items.map { it.type })
        assertEquals(listOf("Bo", "Ann"), controller.getModel().comments.map { it.author() })
        assertEquals(4.5f, controller.getModel().comments[1].rating())
    }
}
