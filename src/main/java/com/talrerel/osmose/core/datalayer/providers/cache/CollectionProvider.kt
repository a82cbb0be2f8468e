package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type of Objects that can provide collections
 */
interface CollectionProvider {
    /**
     * @param collectionIds items to get
     *
     * @return All the collections corresponding to [collectionIds]
     */
    fun resultFor(collectionIds: Collection<Long>): DataResult

    /**
     * Removes from the database all the Objects
     * that aren't associated with another object.
     */
    fun deleteUnusedCollections()
}
