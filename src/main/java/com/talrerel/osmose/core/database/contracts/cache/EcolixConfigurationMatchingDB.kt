/*
 * Holds the ContractHelper.createIndex result for ecolix_configuration_matching with ASC order,
 * listing furniture_id before theme_id, built on first access.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object EcolixConfigurationMatchingDB {

    @JvmStatic
    val SQL_CREATE_INDEX = ContractHelper.createIndex(
        "ecolix_configuration_matching", SqlConstants.SortOrder.ASC, "furniture_id",
        "theme_id"
    )
}
