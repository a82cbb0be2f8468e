/*
 * Exports a project to JSON and reads it back through a DataLayer built over a JsonProvider. It
 * also checks that an export version above or below the supported one is refused with its exact
 * message. The export helper reaches Exporter's declared constructor by reflection, then
 * serializes the instance it creates.
 */
package com.talrerel.osmose.core.controller.json.reader

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.exceptions.ProjectVersionNeedsUpdateException
import com.talrerel.osmose.core.controller.exceptions.ProjectVersionUnreadableException
import com.talrerel.osmose.core.controller.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.utils.json.writer.Exporter
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.tools.json.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.util.Date

/**
 * A .proj file: an exported project is read back as a project, and a file of another export
 * version is refused with its message.
 */
class ProjectFileReadTest {

    private fun export(project: Project): String {
        // getDeclaredConstructor with isAccessible lets the test call the constructor even when it
        // is not public.
        val constructor = Exporter::class.java.getDeclaredConstructor(Project::class.java)
        constructor.isAccessible = true
        return Exporter.toJson(constructor.newInstance(project))
    }

    @Test
    fun exportedProjectIsReadBack() {
        val project = Project()
        project.setId(7L)
        project.setName("Kitchen Smith")
        project.setLastUpdateDate(Date(1_700_000_000_000L))

        val read = DataLayer(JsonProvider(JsonParser.parse(export(project)))).projects()
            .loadProjects(false, Optional.absent())

        assertEquals(1, read.size)
        assertEquals("Kitchen Smith", read[0].name())
        assertEquals(7L, read[0].id())
        // Dates are compared in whole seconds: 1_700_000_000_000 ms compares as 1_700_000_000.
        assertEquals(project.lastUpdateDate.time / 1000, read[0].lastUpdateDate.time / 1000)
    }

    @Test
    fun fileOfAnotherVersionIsRefusedWithItsMessage() {
        val exported = export(Project())
        try {
            // The version in the exported text is changed from 1 to 2. The JsonProvider
            // constructor itself throws, so fail runs only if it accepts the file.
            JsonProvider(JsonParser.parse(exported.replace("\"project_export_version\":1", "\"project_export_version\":2")))
            fail("version 2 read")
        } catch (e: ProjectVersionNeedsUpdateException) {
            assertEquals("Trying to read a project with version 2, highest supported version is 1", e.message)
        }
        try {
            // A version below the lowest supported one raises a different exception from a version
            // that is too high.
            JsonProvider(JsonParser.parse(exported.replace("\"project_export_version\":1", "\"project_export_version\":0")))
            fail("version 0 read")
        } catch (e: ProjectVersionUnreadableException) {
            assertEquals("Trying to read a project with version 0, lowest supported version is 1", e.message)
        }
    }
}
