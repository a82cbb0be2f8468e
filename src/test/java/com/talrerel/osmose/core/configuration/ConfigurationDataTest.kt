/*
 * Each test writes rows into the cache with CacheFixture.store and then reads a furniture's
 * configuration through DataLayer.configurations(). The read is either immediate, with
 * fromFurnitureSynchrone, or a stream, with fromFurniture. Before each test the cache is opened
 * and the model's controller is given as a lambda that answers by method name, so the accessory
 * and shade rules depend only on that lambda; the database is closed after each test. The two
 * assembly tests share sofaWithAssembly and differ in whether a theme is stored. accessoriesOf
 * turns a configuration into a map from anchor to accessory name that assertEquals can compare.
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
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Zone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The default configuration of a furniture (what the configurator opens): its structure read from
 * the cache with the zones it is built of and its 3D model as typed data, the accessories its
 * assembly's theme puts on its locations; and the configurations a furniture can take, each with
 * one of the accessories linked to each location of its structure.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurationDataTest {
    @Before
    fun open() {
        CacheFixture.open()
        // Calls are matched on the method name: shadeConfigFor gives NO_CONFIG and every other
        // method answers false.
        CacheFixture.standInModel(controller = { method, args ->
            when (method) {
                // A furniture with an assembly places its accessories on the assembly's locations.
                "accessoryConfigFor" -> if ((args[1] as Optional<*>).isPresent) AccessoryConfig.ASSEMBLY_LOCATIONS else AccessoryConfig.NO_CONFIG
                "shadeConfigFor" -> ShadeConfig.NO_CONFIG
                else -> false
            }
        })
    }

    @After
    fun close() = Database.close()

    /**
     * The sofa 100 of assembly 800: its structure 50 has the locations seat_cushion (810) and
     * side_table (811); the Cushion and the Throw fit the seat, the Lamp the side table.
     */
    private fun sofaWithAssembly() {
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true))
        // The sofa's structure_id and assembly_id tie it to structure 50 and assembly 800, the ids
        // the later rows point back to.
        store(Table.FURNITURES, mapOf("id" to 100L, "name" to "Oslo sofa", "catalog_id" to 1L, "structure_id" to 50L,
            "assembly_id" to 800L, "is_displayable" to true))
        store(Table.STRUCTURES, mapOf("id" to 50L, "name" to "Oslo frame", "catalog_id" to 1L, "support" to 0L))
        // Both locations belong to structure 50 through location_type structure and modelable_id
        // 50.
        store(Table.ASSEMBLY_LOCATIONS,
            mapOf("id" to 810L, "internal_id" to "seat_cushion", "location_type" to "structure", "modelable_id" to 50L, "name" to "Seat"),
            mapOf("id" to 811L, "internal_id" to "side_table", "location_type" to "structure", "modelable_id" to 50L, "name" to "Side"))
        store(Table.ACCESSORIES, mapOf("id" to 300L, "name" to "Cushion", "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 301L, "name" to "Lamp", "catalog_id" to 1L, "position" to 2L),
            mapOf("id" to 302L, "name" to "Throw", "catalog_id" to 1L, "position" to 3L))
        // Each accessory gets one assembly link, whose id reuses the accessory id. The spread
        // operator passes the list to store as varargs.
        store(Table.ASSEMBLY_LINKS, *listOf(300L, 301L, 302L).map { mapOf("id" to it, "assembly_id" to 800L, "accessory_id" to it) }.toTypedArray())
        // Accessories 300 and 302 are linked to location 810, and 301 alone to location 811.
        store(Table.ASSEMBLY_LOCATION_LINKS, mapOf("id" to 1L, "location_id" to 810L, "accessory_id" to 300L),
            mapOf("id" to 2L, "location_id" to 811L, "accessory_id" to 301L), mapOf("id" to 3L, "location_id" to 810L, "accessory_id" to 302L))
    }

    /** The accessories of a configuration, by the anchor they sit on. */
    private fun accessoriesOf(configuration: Configuration): Map<String, String> =
        configuration.accessories().values.associate { it.relationship().location().targets[0].targetForCompatibility() to it.name() }

    @Test
    fun defaultConfigurationHoldsTheAccessoryOfItsAssemblyTheme() {
        sofaWithAssembly()
        // The assembly's configuration row picks theme 900, whose only link is accessory 302, the
        // Throw.
        store(Table.ASSEMBLY_CONFIGURATIONS, mapOf("id" to 1L, "assembly_id" to 800L, "theme_id" to 900L))
        store(Table.ASSEMBLY_THEMES, mapOf("id" to 900L, "name" to "Cosy"))
        store(Table.ASSEMBLY_THEME_LINKS, mapOf("id" to 1L, "theme_id" to 900L, "accessory_id" to 302L))

        // An absent Optional means no parametric sizes are given.
        val configuration = DataLayer.configurations().fromFurnitureSynchrone(100L, Optional.absent<ParametricInformation>())

        // Only the theme's accessory is placed: the seat gets the Throw and side_table gets
        // nothing, since no theme link names the Lamp. Map equality would fail on any extra
        // anchor.
        assertEquals(mapOf("seat_cushion" to "Throw"), accessoriesOf(configuration))
    }

    @Test
    fun eachPossibleConfigurationHoldsOneAccessoryLinkedToEachLocation() {
        sofaWithAssembly()

        // No theme is stored here. Two seat choices times one side-table choice give the two
        // configurations, with the Cushion first. accessoriesOf keeps one name per anchor, because
        // associate keeps the last value for a repeated key.
        val configurations = DataLayer.configurations().fromFurniture(100L, true, false).toList().blockingGet()

        // The Lamp, linked to the side table only, is never offered on the seat.
        assertEquals(
            listOf(mapOf("seat_cushion" to "Cushion", "side_table" to "Lamp"), mapOf("seat_cushion" to "Throw", "side_table" to "Lamp")),
            configurations.map { accessoriesOf(it) })
    }

    @Test
    fun defaultConfigurationHasItsStructureZonesAndModel() {
        // This sofa has no assembly: it is reached through category 10 and built on structure 50.
        store(Table.CATALOGS, mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true))
        store(Table.CATEGORIES, mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L))
        store(Table.FURNITURES, mapOf("id" to 100L, "name" to "Oslo sofa", "category_id" to 10L, "catalog_id" to 1L,
            "structure_id" to 50L, "position" to 1L, "is_displayable" to true))
        store(Table.STRUCTURES, mapOf("id" to 50L, "name" to "Oslo frame", "catalog_id" to 1L, "support" to 0L))
        // Zone 70 is linked to structure 50 through ZONE_LINKS. Its reference, seat_fabric, is
        // what materialIds returns below.
        store(Table.ZONES, mapOf("id" to 70L, "name" to "Seat", "reference" to "seat_fabric"))
        store(Table.ZONE_LINKS, mapOf("id" to 1L, "zone_id" to 70L, "structure_id" to 50L))
        // Two documents belong to structure 50, a model and a photo, and neither is marked
        // downloaded or ignored.
        store(Table.DOCUMENTS,
            mapOf("id" to 600L, "url" to "files/models/oslo.obj", "fileable_type" to "structure", "fileable_id" to 50L,
                "file_type" to "model", "position" to 1L, "downloaded" to false, "ignored" to false),
            mapOf("id" to 601L, "url" to "files/photos/oslo.png", "fileable_type" to "structure", "fileable_id" to 50L,
                "file_type" to "photo", "position" to 2L, "downloaded" to false, "ignored" to false))

        val configuration = DataLayer.configurations().fromFurnitureSynchrone(100L, Optional.absent<ParametricInformation>())

        assertEquals(50L, configuration.structure().id())
        // The SHADES targets yield one zone, whose only material id is seat_fabric.
        assertEquals(listOf(listOf("seat_fabric")),
            configuration.structure().allTargets<Zone>(Modifiable.ModifiableType.SHADES).map { it.materialIds() })
        // Of the two documents only the model becomes typed data; the photo is left out even
        // though both belong to the structure.
        assertEquals(listOf("model"), configuration.structure().typedDatas.map { it.document().fileType() })
    }
}
