package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.fields.FieldableType

/**
 * Type for the objects that can give links between dynamic fields and other Objects
 */
interface DynamicFieldLinkProvider {
    /**
     * @param fieldableIds     All fieldable
     * @param fieldableType fieldables type
     *
     * @return All the links of the given fieldables
     */
    fun resultsFor(fieldableIds: Collection<Long>, fieldableType: FieldableType): DataResult
}
