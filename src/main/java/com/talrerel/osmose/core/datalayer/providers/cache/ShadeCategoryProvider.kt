/*
 * Declares shade category lookups, each answering with a DataResult.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

interface ShadeCategoryProvider {
    /**
     * All three filters default to null, so a caller may pass any subset of them.
     */
    fun categoryData(
        shadeCategoryId: Long? = null,
        shadeCategoryRef: List<String>? = null,
        parentId: Long? = null
    ): DataResult

    fun categoryIdsFromShadeIds(shadeIds: Collection<Long>): DataResult
}
