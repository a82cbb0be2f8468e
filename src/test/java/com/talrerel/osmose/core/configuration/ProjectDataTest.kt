/*
 * Saves two tagged projects, then checks that they load in order, that they can be found by a tag
 * and by a text, and that deleting one leaves only the other. Setup initializes the database over
 * the Robolectric application context and then invalidates the data layer. The project helper
 * builds a project with a name, a last update date some days back and its tags. awaitWrites blocks
 * until a task queued on the data manager after the saves has run.
 */
package com.talrerel.osmose.core.configuration

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The stored projects: two projects with tags are saved, found back by tag and by a text found in
 * a tag, and one is deleted.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectDataTest {
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
    }

    @After
    fun close() = Database.close()

    private fun project(name: String, daysAgo: Int, vararg tags: LocalTag): Project {
        val project = Project()
        project.setName(name)
        // 86_400_000 ms is one day, so daysAgo 2 gives now minus 172,800,000 ms; the Long literal
        // makes the product a Long, not an Int.
        project.setLastUpdateDate(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))
        tags.forEach { project.tags().add(it) }
        return project
    }

    /** Tags are written on the data thread: waits for the writes queued so far. */
    private fun awaitWrites() {
        val done = CountDownLatch(1)
        DataManager.instance.execute { done.countDown() }
        // The result of await is ignored, so after 10 seconds the test goes on even if the
        // countdown never ran.
        done.await(10, TimeUnit.SECONDS)
    }

    @Test
    fun projectsAreFoundByTagAndTextThenDeleted() {
        val custom = LocalTag.ProjectTagCategory.CUSTOM.dbValue
        val kitchen = DataLayer.projects().save(project("Kitchen Smith", 2,
            LocalTag("oak", custom), LocalTag("Smith", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)))
        val bedroom = DataLayer.projects().save(project("Bedroom", 1, LocalTag("white", custom)))
        awaitWrites()

        val all = DataLayer.projects().load(Optional.absent()).toList().blockingGet()
        // Bedroom, updated one day ago, is expected before Kitchen Smith, updated two days ago:
        // the most recent comes first.
        assertEquals(listOf("Bedroom", "Kitchen Smith"), all.map { it.name() })
        // Each tag is read back in its category.
        assertEquals("Smith", all.first { it.id() == kitchen.id() }.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).get().name())

        val byTag = ProjectSearch()
        // The tag is taken from the loaded project, not from the one built in the test.
        byTag.tags.add(all.first { it.id() == kitchen.id() }.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOM).get())
        assertEquals(listOf(kitchen.id()), DataLayer.projects().load(Optional.of(byTag)).toList().blockingGet().map { it.id() })

        val byText = ProjectSearch()
        // "WHI" matches only the tag "white", and only when case is ignored, so the bedroom alone
        // is expected.
        byText.text = Optional.of("WHI")
        assertEquals(listOf(bedroom.id()), DataLayer.projects().load(Optional.of(byText)).toList().blockingGet().map { it.id() })

        // delete emits the projects it removed, which is how the deleted name is checked.
        val deleted = DataLayer.projects().delete(listOf(kitchen.id())).toList().blockingGet()
        assertEquals(listOf("Kitchen Smith"), deleted.map { it.name() })
        assertEquals(listOf("Bedroom"), DataLayer.projects().load(Optional.absent()).toList().blockingGet().map { it.name() })
    }
}
