/*
 * Declares a lookup of one structure by id and removal of unused structures.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

interface StructureProvider {
    fun resultFor(structureId: Long): DataResult

    fun deleteUnusedStructures()
}
