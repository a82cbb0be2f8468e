/*
 * Checks that a project saved with one furniture configuration is loaded back with that
 * configuration attached. Setup opens the cache fixture and gives the model's controller fixed
 * answers. The test stores a catalogue, a category, a furniture and a structure row, builds and
 * saves a configuration from the furniture, saves a project holding it, then reloads the projects.
 * The database is closed after each test.
 */
package com.talrerel.osmose.core.configuration

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.CacheFixture
import com.talrerel.osmose.core.database.CacheFixture.store
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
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

/** A stored project is loaded with its configurations, so it opens in 3D and exports whole. */
@RunWith(RobolectricTestRunner::class)
class ProjectConfigurationsTest {
    @Before
    fun open() {
        CacheFixture.open()
        CacheFixture.standInModel(controller = { method, _ ->
            when (method) {
                "accessoryConfigFor" -> AccessoryConfig.NO_CONFIG
                "shadeConfigFor" -> ShadeConfig.NO_CONFIG
                else -> false
            }
        })
    }

    @After
    fun close() = Database.close()

    @Test
    fun storedProjectComesWithItsConfigurations() {
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true))
        store(Table.CATEGORIES, mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L))
        // The furniture refers to category 10, catalogue 1 and structure 50, which are the rows
        // stored around it.
        store(Table.FURNITURES, mapOf("id" to 100L, "name" to "Oslo sofa", "category_id" to 10L, "catalog_id" to 1L,
            "structure_id" to 50L, "position" to 1L, "is_displayable" to true))
        store(Table.STRUCTURES, mapOf("id" to 50L, "name" to "Oslo frame", "catalog_id" to 1L, "support" to 0L))
        val configuration = DataLayer.configurations().fromFurnitureSynchrone(100L, Optional.absent<ParametricInformation>())
        // The id returned by the save is written back onto the configuration before the project
        // holding it is saved.
        configuration.id = DataLayer.configurations().saveConfiguration(configuration)
        val project = Project()
        project.setName("Living room")
        project.addConfiguration(configuration)
        DataLayer.projects().save(project)

        // single() fails the test unless exactly one project is loaded.
        val loaded = DataLayer.projects().loadProjects(true, Optional.absent()).single()

        // The loaded project must hold exactly one configuration, built on furniture 100.
        assertEquals(listOf(100L), loaded.allConfigurations().map { it.furniture().id() })
    }
}
