/*
 * Checks that exporting a project to JSON and parsing the text back gives the expected tree: an
 * export version, then the project's id, name, date and environment, then each configuration with
 * renumbered ids and with its accessories and shades. Each test builds a Project in memory and
 * passes it to the export helper. It then walks the parsed JsonResult by key. The last test also
 * checks that a part's placement and its parent's state are written.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.tools.geometry.Rotation
import com.talrerel.osmose.core.tools.geometry.Transformations
import com.talrerel.osmose.core.tools.geometry.Translation
import com.talrerel.osmose.core.tools.json.JsonParser
import com.talrerel.osmose.core.tools.json.JsonResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ExporterTest {

    /**
     * Gets Exporter's constructor that takes a Project through reflection and makes it callable.
     * Exporter.toJson writes the instance as text, and JsonParser.parse reads that text back, so
     * every assertion works on the parsed tree rather than on raw strings.
     */
    private fun export(project: Project): JsonResult {
        val constructor = Exporter::class.java.getDeclaredConstructor(Project::class.java)
        constructor.isAccessible = true
        return JsonParser.parse(Exporter.toJson(constructor.newInstance(project)))
    }

    @Test
    fun projectIsReadBackWithItsIdNameDateAndConfigurationsInOrder() {
        // A fixed instant, so the date can be compared exactly after the round trip through
        // DateFormats. The value 1_700_000_000_000 ms is a whole number of seconds.
        val date = Date(1_700_000_000_000L)
        val project = Project()
        project.setId(5L)
        project.setName("Kitchen")
        project.setLastUpdateDate(date)
        // Two fresh configurations. The export is expected to number them 1 and 2, in the order
        // they were added.
        project.addConfiguration(Configuration())
        project.addConfiguration(Configuration())

        val root = export(project)
        // The root is expected to hold project_export_version 1 and a "project" list with exactly
        // one entry; single() throws on zero or several.
        assertEquals(1, root.getInteger("project_export_version"))
        val read = root.children("project").single()
        assertEquals(5L, read.getLong("id"))
        assertEquals("Kitchen", read.getString("name"))
        assertEquals(date, DateFormats.parse(read.getString("date")))
        assertEquals(listOf(1L, 2L), read.child("configurations").elements().map { it.getLong("id") })
        // No environment was set on the project, and the exporter is expected to write the type
        // "none" for it.
        assertEquals("none", read.child("environment").getString("environment_type"))
    }

    @Test
    fun emptyNameIsLeftOutAndIdsRestartWithEachExport() {
        val project = Project()
        project.addConfiguration(Configuration())
        export(project)
        val read = export(project).children("project").single()
        // The name was never set, so the key is expected to be missing altogether, not written as
        // an empty value.
        assertFalse(read.has("name"))
        assertEquals(1L, read.child("configurations").elements().single().getLong("id"))
    }

    @Test
    fun partsAreWrittenWithTheirPlacesAndTheStateOfTheirParent() {
        val configuration = Configuration()
        val accessoryData = Accessory.AccessoryTempData()
        accessoryData.id = 31L
        // Relationship 70, location (1, -1, target "door" with suffix "_2"), compatibility (4, 8).
        // The assertions below expect -1 as parent_id, 8 as location_id, and the target's two
        // parts as location_internal_id and its suffix.
        accessoryData.relationship = PartInstance.from(
            Optional.of(70L),
            PartInstance.PartLocation(1L, -1L, PartInstance.PartTarget.fromAsList(Optional.of("door"), Optional.of("_2"))),
            PartInstance.PartCompatibility(4L, 8L)
        )
        val accessory = Accessory(accessoryData)
        // Translation (1, 2, 3) is expected back as the position float list of
        // accessory_transformation.
        accessory.setTransformations(Transformations(Translation(1f, 2f, 3f), Rotation()))
        configuration.storeDisplayedAccessory(accessory)
        val shadeData = Shade.ShadeTempData()
        shadeData.id = 12L
        // The shade's location names 70, the accessory's relationship id, as its parent. Its
        // material list is expected to be written joined with commas, as "m1,m2", and
        // compatibility (3, 9) gives zone_id 9.
        shadeData.relationship = PartInstance.from(
            Optional.of(77L),
            PartInstance.PartLocation(1L, 70L, PartInstance.PartTarget.from(listOf("m1", "m2"))),
            PartInstance.PartCompatibility(3L, 9L)
        )
        configuration.storeDisplayedShade(Shade(shadeData))
        // Marks the instance state of relationship 70 as opaque. The shade, whose parent is 70, is
        // expected to be written with opaque true, so a shade carries its parent's state. Nothing
        // set rotated, so it is expected as false.
        configuration.instanceState(70L).setOpaque(true)
        val project = Project()
        project.addConfiguration(configuration)

        val written = export(project).children("project").single().child("configurations").elements().single()
        val writtenAccessory = written.child("accessories").elements().single()
        assertEquals(70L, writtenAccessory.getLong("relationship_id"))
        assertEquals(-1L, writtenAccessory.getLong("parent_id"))
        assertEquals(31L, writtenAccessory.getLong("accessory_id"))
        assertEquals(8L, writtenAccessory.getLong("location_id"))
        assertEquals("door", writtenAccessory.getString("location_internal_id"))
        assertEquals("_2", writtenAccessory.getString("location_internal_id_suffix"))
        assertEquals(listOf(1f, 2f, 3f), writtenAccessory.child("accessory_transformation").child("position").floats())
        val writtenShade = written.child("shades").elements().single()
        assertEquals(12L, writtenShade.getLong("shade_id"))
        assertEquals(9L, writtenShade.getLong("zone_id"))
        assertEquals(70L, writtenShade.getLong("parent_id"))
        assertEquals("m1,m2", writtenShade.getString("material_ids"))
        assertEquals(true, writtenShade.getBoolean("opaque"))
        assertEquals(false, writtenShade.getBoolean("rotated"))
    }
}
