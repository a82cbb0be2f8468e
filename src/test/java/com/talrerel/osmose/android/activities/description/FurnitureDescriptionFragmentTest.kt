package com.talrerel.osmose.android.activities.description

import android.content.Intent
import android.os.Looper
import com.google.common.base.Optional
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A datasheet opened for a furniture shows its name and its price. */
@RunWith(RobolectricTestRunner::class)
class FurnitureDescriptionFragmentTest {
    @Test
    fun datasheetShowsTheFurnitureNameAndPrice() {
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Living", "position" to 1L, "is_default" to true)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "A-1", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 1L, "price" to "499")))
        val furniture = DataLayer.instance().furnitureData().loadFurniture(100L)!!

        val item = CatalogItem.datasheetItem(furniture, Optional.absent())
        val intent = Intent(RuntimeEnvironment.getApplication(), CatalogActivity::class.java).putExtra("CATALOG_ITEM_KEY", item)
        val activity = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
        (activity.getController(ControllerInstanceKey.CATALOG_IN_ACTIVITY) as CatalogController).navigateTo(item)
        val deadline = System.currentTimeMillis() + 10000
        var screen = ""
        while (!(screen.contains("Oslo sofa") && screen.contains("499")) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            screen = AppDriver.screen(activity)
        }

        assertTrue(screen, screen.contains("Oslo sofa"))
        assertTrue(screen, screen.contains("499"))
    }
}
