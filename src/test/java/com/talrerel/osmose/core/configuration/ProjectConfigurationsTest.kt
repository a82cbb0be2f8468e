package com.talrerel.osmose.core.configuration

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.application.ModelApp
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** A stored project is loaded with its configurations, so it opens in 3D and exports whole. */
@RunWith(RobolectricTestRunner::class)
class ProjectConfigurationsTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
        Model.init(stand<ModelApp> { _, _ -> null }, stand<FileApp> { _, _ -> null }, stand<ControllerInterface> { method, _ ->
            when (method) {
                "accessoryConfigFor" -> AccessoryConfig.NO_CONFIG
                "shadeConfigFor" -> ShadeConfig.NO_CONFIG
                else -> false
            }
        })
    }

    private inline fun <reified T> stand(noinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            if (method.returnType == Void.TYPE) null else answer(method.name, args ?: emptyArray())
        } as T

    @After
    fun close() = Database.close()

    private fun store(table: Table, vararg rows: Map<String, Any?>) =
        SyncTables.store(Database.instance()!!.cacheDb(), table, rows.toList())

    @Test
    fun storedProjectComesWithItsConfigurations() {
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true))
        store(Table.CATEGORIES, mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L))
        store(Table.FURNITURES, mapOf("id" to 100L, "name" to "Oslo sofa", "category_id" to 10L, "catalog_id" to 1L,
            "structure_id" to 50L, "position" to 1L, "is_displayable" to true))
        store(Table.STRUCTURES, mapOf("id" to 50L, "name" to "Oslo frame", "catalog_id" to 1L, "support" to 0L))
        val configuration = DataLayer.configurations().fromFurnitureSynchrone(100L, Optional.absent<ParametricInformation>())
        configuration.id = DataLayer.configurations().saveConfiguration(configuration)
        val project = Project()
        project.setName("Living room")
        project.addConfiguration(configuration)
        DataLayer.projects().save(project)

        val loaded = DataLayer.projects().loadProjects(true, Optional.absent()).single()

        assertEquals(listOf(100L), loaded.allConfigurations().map { it.furniture().id() })
    }
}
