package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type of the objects to give access to options
 */
interface OptionProvider {
    fun resultsFor(optionItemIds: Collection<Long>): DataResult
}
