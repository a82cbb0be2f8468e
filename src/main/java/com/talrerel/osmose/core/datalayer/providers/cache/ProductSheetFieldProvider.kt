package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type of the objects to provide product sheet fields
 */
interface ProductSheetFieldProvider {
    fun resultsFor(catalogId: Optional<Long>, productSheetFieldIds: Collection<Long>): DataResult
}
