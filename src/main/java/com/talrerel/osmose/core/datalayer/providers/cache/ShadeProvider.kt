/*
 * Declares a shade query built from a configuration, part instance, search output, request type
 * and sort order, plus removal of unused shades.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

interface ShadeProvider {
    /**
     * shadeId is an Optional, so the query can be made with or without one shade id.
     */
    fun databaseResultFor(
        shadeId: Optional<Long>,
        target: Configuration,
        instance: PartInstance,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        requestType: ShadeRequestType,
        sorting: SortingOrder
    ): DataResult

    fun deleteUnusedShades()

    /**
     * The kinds of request a caller passes as requestType to databaseResultFor.
     */
    enum class ShadeRequestType { CLASSIC, FOR_COUNT, IDS_ONLY }
}
