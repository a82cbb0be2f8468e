package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.cached.OptionItemData

/**
 * Type of the objects to give access to option items
 */
interface OptionItemProvider {
    fun resultsFor(
        linkType: OptionItemData.OptionLinkType,
        references: Collection<String>,
        categories: Collection<String>
    ): DataResult
}
