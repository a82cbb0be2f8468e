package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/**
 * Type for the objects that can provide furnitures. Unlike the Optional filters of resultFor, the
 * roomRule and sorting arguments are not Optional, so callers must always give them.
 */
interface FurnitureProvider {
    /**
     * @param furnitureIds          Furnitures to get
     * @param furnitureReferences   References of the furnitures to get
     * @param categoriesIds         Categories to get the furnitures from
     * @param collectionId          Collection to get the furnitures from
     * @param searchValues          Search to filter by
     * @param parametricInformation if included, input `values` which will get converted to filters
     * @param roomRule              RoomRule to filter by
     *
     * @return A collection containing the furnitures that match the given filters
     */
    fun resultFor(
        furnitureIds: Optional<List<Long>>,
        furnitureReferences: Optional<List<String>>,
        categoriesIds: Optional<Iterable<Long>>,
        collectionId: Optional<Long>,
        searchValues: Optional<FurnitureSearch>,
        parametricInformation: Optional<ParametricInformation>,
        roomRule: FurnitureData.RoomRule,
        sorting: SortingOrder
    ): DataResult

    /**
     * @return Furnitures without default themes
     */
    fun furnituresWithoutDefaultThemes(): DataResult

    /**
     * @return Furnitures without ecolix's matching
     */
    fun furnituresWithoutEcolixMatching(fromDressing: Boolean): DataResult

    /**
     * @return Furnitures without structure table
     */
    fun furnituresWithoutStructures(): DataResult

    /**
     * @return the existence of the search fields
     */
    fun searchFieldExistence(): DataResult

    /**
     * Removes from the database all the Objects
     * that aren't associated with another object.
     */
    fun deleteUnusedFurnitures()

    /**
     * Takes no arguments and returns no DataResult, unlike the other members, so any effect it has
     * is a side effect.
     */
    fun prepareSearch()
}
