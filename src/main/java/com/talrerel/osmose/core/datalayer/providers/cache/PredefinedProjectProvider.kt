package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * Type of the objects to give access to [com.talrerel.osmose.core.datalayer.cached.PredefinedProjectData]s
 */
interface PredefinedProjectProvider {
    fun resultsFor(categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult
}
