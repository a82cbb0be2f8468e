/*
 * Declares a lookup of location overrides for one target type and a set of target ids.
 */
package com.talrerel.osmose.core.datalayer.providers.cache.target.overrides

import com.talrerel.osmose.core.datalayer.DataResult

interface LocationOverrideProvider {
    fun databaseResultFor(targetType: String, targetIds: Set<Long>): DataResult
}
