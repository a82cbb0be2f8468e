package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Provides price configurations
 */
interface PriceConfigurationProvider {
    /**
     * @param priceConfigurationId Price configuration to get
     * @return the price configuration
     */
    fun resultFor(priceConfigurationId: Long): DataResult
}
