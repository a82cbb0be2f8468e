/*
 * Declares one query for server captures, filtered by optional id and categories, with a given
 * sort order.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * Type of the objects to provide [com.talrerel.osmose.core.datalayer.cached.ServerCaptureData]s
 */
interface ServerCaptureProvider {
    /**
     * Both filters are Guava Optionals, so callers pass an absent value rather than null.
     */
    fun resultsFor(serverCaptureId: Optional<Long>, categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult
}
