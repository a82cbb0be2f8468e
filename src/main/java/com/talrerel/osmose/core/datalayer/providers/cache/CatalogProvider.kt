package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type for the objects that can provide catalogs.
 */
interface CatalogProvider {
    /**
     * Every catalog, the default one first then by position. Columns: 0 id, 1 name, 2 short name,
     * 3 description, 4 currency, 5 is default.
     */
    fun catalogs(): DataResult
}
