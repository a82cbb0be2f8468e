package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type for the objects that can provide Ecolix options to Objects
 */
interface EcolixOptionProvider {
    /**
     * @param optionnableIds Ecolixable to get the options for
     *
     * @return The options corresponding to the aimed Ecolixables.
     */
    fun resultFor(optionnableIds: Collection<Long>): DataResult

    /**
     * Removes from the database all the Objects
     * that aren't associated with another object.
     */
    fun deleteUnusedOptions()
}
