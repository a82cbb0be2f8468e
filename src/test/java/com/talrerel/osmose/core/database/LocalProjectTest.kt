package com.talrerel.osmose.core.database

import android.content.Context
import com.talrerel.osmose.core.database.providers.local.ConfigurationStore
import com.talrerel.osmose.core.database.providers.local.LocalTagStore
import com.talrerel.osmose.core.database.providers.local.ProjectStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalProjectTest {
    private lateinit var projects: ProjectStore
    private lateinit var configurations: ConfigurationStore
    private lateinit var tags: LocalTagStore

    @Before
    fun open() {
        val database = Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        projects = ProjectStore { database.localDb() }
        configurations = ConfigurationStore { database.localDb() }
        tags = LocalTagStore { database.localDb() }
    }

    @After
    fun close() = Database.close()

    @Test
    fun projectWithConfigurationAndTagsIsReadBack() {
        val projectId = projects.create("Kitchen", "2026-01-02T10:00:00.000+0000", "ROOM", null, true)
        val configurationId = configurations.save(
            null,
            ConfigurationStore.Row(42L, "2026-01-02T10:00:00.000+0000", floatArrayOf(1f, 2f, 3f), floatArrayOf(0f, 0f, 0f, 1f), themeId = 7L),
            listOf(ConfigurationStore.AccessoryRow(11L, 5L, -1L, 0L, "doors", null, 1L, floatArrayOf(0f, 1f, 0f), floatArrayOf(0f, 0f, 0f, 1f))),
            listOf(ConfigurationStore.ShadeRow(12L, 9L, 3L, "1,2", -1L, true, false))
        )
        projects.linkConfigurations(projectId, listOf(configurationId))
        val tagId = tags.createTag("Smith", "CUSTOMER_NAME")
        tags.link("PROJECT", projectId, tagId)

        projects.projects(true, projectId, null).use {
            assertTrue(it.moveToNext())
            assertEquals("Kitchen", it.asStringOrEmpty(1))
        }
        projects.linkedConfigurations(setOf(projectId)).use {
            assertTrue(it.moveToNext())
            assertEquals(configurationId, it.asLongOrZero(0))
        }
        configurations.configuration(configurationId).use {
            assertTrue(it.moveToNext())
            assertEquals(42L, it.asLongOrZero(1))
            assertEquals(2f, it.asFloatOrZero(4))
            assertEquals(7L, it.asLongOrNull(10))
            assertEquals(null, it.asStringOrNull(13))
        }
        configurations.accessories(configurationId).use {
            assertTrue(it.moveToNext())
            assertEquals("doors", it.asStringOrNull(4))
        }
        configurations.shades(configurationId).use {
            assertTrue(it.moveToNext())
            assertEquals(9L, it.asLongOrZero(1))
            assertTrue(it.asBoolOrFalse(5))
        }
        tags.tagsOf("PROJECT", listOf(projectId)).use {
            assertTrue(it.moveToNext())
            assertEquals("Smith", it.asStringOrEmpty(2))
            assertEquals("CUSTOMER_NAME", it.asStringOrEmpty(3))
        }
        tags.findTag("Smith", "CUSTOMER_NAME").use {
            assertTrue(it.moveToNext())
            assertEquals(tagId, it.asLongOrZero(1))
        }
        assertFalse(tags.findTag("Smith", null).use { it.moveToNext() })
    }
}
