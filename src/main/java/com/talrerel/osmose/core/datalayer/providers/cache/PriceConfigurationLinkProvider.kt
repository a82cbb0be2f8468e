package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable

/**
 * Type for the objects that can provide price configuration link results
 */
interface PriceConfigurationLinkProvider {
    fun resultsFor(configurablesInfo: List<PriceConfigurable.PriceConfigurableInfo>): DataResult
}
