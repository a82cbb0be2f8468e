package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type for the objects that can provide furniture variant links
 */
interface FurnitureVariantLinkProvider {
    /**
     * @param furnitureIds  Furniture to get the data from
     *
     * @return [DataResult] of the furnitureVariantLinks links corresponding to the given furnitures
     */
    fun databaseResultFor(furnitureIds: Collection<Long>): DataResult
}
