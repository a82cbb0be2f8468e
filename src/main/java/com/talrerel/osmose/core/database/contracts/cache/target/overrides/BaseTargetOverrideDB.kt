package com.talrerel.osmose.core.database.contracts.cache.target.overrides

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

/**
 * Helper defining the common columns and SQL tables property of tables
 * representing a mapping between an ID and a TargetOverride
 */
object BaseTargetOverrideDB {

  /** Identifier of the mapped object */
  const val OBJECT_ID: String = "object_id"

  /** Type of the object */
  const val OBJECT_TYPE: String = "object_type"

  /** Identifier of the target override */
  const val TARGET_ID: String = "target_id"

  /** Name of the target override */
  const val NAME: String = "name"

  /** Guidance text of the target override */
  const val GUIDANCE: String = "guidance"

  /** SQL command to create a table mapping objects to target overrides. */
  @JvmStatic
  fun createEntries(tableName: String): String =
      "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,$OBJECT_ID INTEGER NOT NULL,$OBJECT_TYPE TEXT NOT NULL,$TARGET_ID INTEGER NOT NULL,$NAME TEXT,$GUIDANCE TEXT )"

  /** Create an index for faster searches on object id and type */
  @JvmStatic
  fun createIndex(tableName: String): String = ContractHelper.createIndex(
      tableName,
      SqlConstants.SortOrder.ASC,
      OBJECT_TYPE,
      OBJECT_ID
  )
}
