package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartCompatibility
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartLocation
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Type for the objects that read the accessories of the cached catalogue.
 */
interface AccessoryProvider {
    /** One row per accessory linked to the furniture. */
    fun accessoriesForFurniture(furnitureId: Long): DataResult

    /**
     * The accessories matching every given filter, in [sorting] order. Columns: 0 id, 1 name,
     * 2 description, 3 categories, 4 price, 5 ecotax, 6 catalog id, 7 reference, 8 internal
     * reference, 9 surface, 10 shade opacity style, 11 shade rotation style, 12 incremental
     * anchor flag, 13-15 x y z, 16-21 volume size and offset, 22 position, 23 Ecolix flag,
     * 24 family, 25 parent id, 26 target id, 27 incremental target.
     *
     * @param accessoryId the accessory looked up, when one is
     * @param configuration the configuration whose furniture the accessories belong to (its
     * assembly with [useNewSystem])
     * @param location where the accessory goes (new system only)
     * @param compatibility the assembly and location the accessory must fit (new system only)
     * @param linkId the furniture link (row) of the accessory, when one is looked up
     * @param onlyDefaults true for the accessories put by default (those of the assembly theme)
     */
    fun findAccessories(
        accessoryId: Optional<Long>,
        configuration: Configuration,
        location: Optional<PartLocation>,
        compatibility: Optional<PartCompatibility>,
        linkId: Optional<Long>,
        onlyDefaults: Boolean,
        useNewSystem: Boolean,
        sorting: SortingOrder
    ): DataResult

    /** One row whose column 0 is true when the accessory can go on the part instance's location. */
    fun availabilityFor(accessoryId: Long, partInstance: PartInstance): DataResult
}
