package com.talrerel.osmose.android.activities.cart

import android.os.Looper
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** J23: adding to the cart from the 3D recap puts the displayed project's furnitures in the cart. */
@RunWith(RobolectricTestRunner::class)
class RecapControllerImplTest {

    class RecapScreen : BaseActivity() {
        override fun startedControllers(): MutableList<ControllerInstanceKey> =
            super.startedControllers().apply { add(ControllerInstanceKey.RECAP_CART) }
    }

    @Before
    fun catalogue() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(
            mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true, "currency" to "EUR")))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "OSLO-3", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 1L, "price" to "899.50", "is_displayable" to true)))
    }

    @After
    fun close() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun addToCartPutsTheProjectsFurnituresInTheCart() {
        val activity = Robolectric.buildActivity(RecapScreen::class.java).setup().get()
        val recap = activity.getController(ControllerInstanceKey.RECAP_CART) as RecapControllerImpl
        val configuration = Configuration(-1L, Date())
        configuration.setFurniture(DataLayer.furnitures().loadFurniture(100L)!!)
        val project = Project()
        project.addConfiguration(configuration)
        val state = ProjectState()
        state.project = project

        recap.initFromState(state)
        recap.onProjectFinalize(Optional.absent(), ConfiguratorInputsListener.Inputs.ADD_TO_CART)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Oslo sofa"),
            Controller.cart().items().blockingGet().map { it.configuration.furniture().name() })
    }
}
