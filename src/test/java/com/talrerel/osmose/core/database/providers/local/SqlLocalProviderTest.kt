/*
 * Checks the local SQL provider that holds user data. Saving a configuration, creating a project
 * and linking both the configuration and a customer-name tag to it must all read back by column
 * index. Deleting the project must remove its tag links. savedProject builds this chain in order:
 * the configuration is saved first for its new id, then the project row is created for its id,
 * then the links are made with those ids. Each test opens a fresh database and closes it
 * afterwards.
 */
package com.talrerel.osmose.core.database.providers.local

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.geometry.Rotation
import com.talrerel.osmose.core.tools.geometry.Transformations
import com.talrerel.osmose.core.tools.geometry.Translation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SqlLocalProviderTest {
    private lateinit var local: SqlLocalProvider

    @Before
    fun open() {
        val database = Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        // The provider gets the local database through this lambda, which reads database.localDb()
        // from the database opened just above.
        local = SqlLocalProvider { database.localDb() }
    }

    @After
    fun close() = Database.close()

    private fun savedProject(): Project {
        // Furniture 42 with an empty catalog. Its id is what the saved configuration row holds in
        // column 1.
        val furniture = Furniture(Furniture.FurnitureTempData().apply {
            id = 42L
            catalog = Catalog(Catalog.CatalogTempData())
        })
        // The id returned by saveConfiguration, not the -1 given here, is the one used for the
        // project link.
        val configuration = Configuration(-1L, Date())
        configuration.setFurniture(furniture)
        // Translation y = 2 is read back from column 4 of the configuration data.
        configuration.setTransformations(Transformations(Translation(1f, 2f, 3f), Rotation(0f, 0f, 0f, 1f)))
        val configurationId = local.configuration().saveConfiguration(configuration)

        val project = Project()
        project.setName("Kitchen")
        // createBasicProjectInfo returns the new row id, which is set on the project so that both
        // the configuration link and the tag pair use it.
        project.setId(local.project().createBasicProjectInfo(project, true))
        local.project().linkConfigurationsToProject(project.id(), listOf(configurationId))
        val tag = LocalTag("Smith", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)
        tag.setId(local.localTag().createTag(tag))
        local.localTag().linkTagsToTaggables(listOf(Pair<Taggable<*>, Long>(project, tag.id())))
        return project
    }

    /**
     * Counts the PROJECT tag rows for this project's id. use closes the result even if reading
     * throws.
     */
    private fun tagCount(project: Project): Int =
        local.localTag().dataResultFor(Optional.absent(), Optional.of(Taggable.TaggableType.PROJECT), listOf(project.id())).use {
            var count = 0
            while (it.moveToNext()) count++
            count
        }

    @Test
    fun projectWithConfigurationAndTagsIsReadBack() {
        val project = savedProject()

        // Column 1 of the project result is the name.
        local.project().resultsFor(true, Optional.of(project.id()), Optional.absent()).use {
            assertTrue(it.moveToNext())
            assertEquals("Kitchen", it.asStringOrEmpty(1))
        }
        // Column 0 of the first linked row is the configuration id, which the block returns.
        val configurationId = local.project().linkedConfigurationsFor(setOf(project.id())).use {
            assertTrue(it.moveToNext())
            it.asLongOrZero(0)
        }
        local.configuration().getConfigurationData(configurationId).use {
            assertTrue(it.moveToNext())
            assertEquals(42L, it.asLongOrZero(1))
            assertEquals(2f, it.asFloatOrZero(4))
        }
        // Column 0 holds the tagged project's id and column 2 the tag's value.
        local.localTag().dataResultFor(Optional.absent(), Optional.of(Taggable.TaggableType.PROJECT), listOf(project.id())).use {
            assertTrue(it.moveToNext())
            assertEquals(project.id(), it.asLongOrZero(0))
            assertEquals("Smith", it.asStringOrEmpty(2))
        }
    }

    @Test
    fun deletingAProjectRemovesItsTagLinks() {
        val project = savedProject()
        assertEquals(1, tagCount(project))

        // deleteProject is expected to return 1 for the single project. The tag link must then be
        // gone even though the tag was never deleted directly, and no project ids may remain.
        assertEquals(1L, local.project().deleteProject(project.id()))

        assertEquals(0, tagCount(project))
        assertFalse(local.project().allProjectIds(false).use { it.moveToNext() })
    }
}
