package com.talrerel.osmose.core.datalayer.providers.local

import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Type for the objects that store the user's configurations.
 */
interface ConfigurationProvider {
    /**
     * The stored configuration: 0 id, 1 furniture id, 2 creation date, 3-5 position, 6-9 rotation,
     * 10 theme id, 11 assembly theme id, 12 variant id, 13 parametric type, 14-18 parametric values.
     */
    fun getConfigurationData(configurationId: Long): DataResult

    /**
     * Its accessories: 0 stored id, 1 furniture link id, 2 parent id, 3 target extra, 4 target
     * categories, 5 target furniture, 6 level, 7-9 position, 10-13 rotation.
     */
    fun getAccessories(configurationId: Long): DataResult

    /**
     * Its shades: 0 stored id, 1 shade id, 2 shade link id, 3 material ids, 4 parent instance id,
     * 5 opaque, 6 rotated.
     */
    fun getShades(configurationId: Long): DataResult

    /** Stores the configuration (under its id when it has one) and gives its id. */
    fun saveConfiguration(configuration: Configuration): Long

    fun deleteConfiguration(configurationId: Long)
}
