package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

/** Configuration related tables */
object ConfigurationContract {

  /** Configuration table */
  object ConfigurationDB {
    /** Configuration table */
    const val TABLE_NAME = "furniture_configuration"

    /** Column reference to furniture table */
    const val FURNITURE_ID: String = "furniture_id"

    /** Creates an index on `furniture_id` column. */
    @JvmStatic
    val SQL_CREATE_INDEX: String = ContractHelper
        .createIndex(TABLE_NAME, SqlConstants.SortOrder.ASC, FURNITURE_ID)

    /** Recreates the `furniture_id` index when upgrading from version 24 to 25. */
    @JvmStatic
    val UPDATE_V24_V25_5: String = ContractHelper
        .createIndex(TABLE_NAME, SqlConstants.SortOrder.ASC, FURNITURE_ID)

    /** Recreates the `furniture_id` index when upgrading from version 25 to 26. */
    @JvmStatic
    val UPDATE_V25_V26_5: String = ContractHelper
        .createIndex(TABLE_NAME, SqlConstants.SortOrder.ASC, FURNITURE_ID)

    /** Recreates the `furniture_id` index when upgrading from version 27 to 28. */
    @JvmStatic
    val UPDATE_V27_V28_5: String = ContractHelper
        .createIndex(TABLE_NAME, SqlConstants.SortOrder.ASC, FURNITURE_ID)

    /** Recreates the `furniture_id` index when upgrading from version 34 to 35. */
    @JvmStatic
    val UPDATE_V34_V35_6: String = ContractHelper
        .createIndex(TABLE_NAME, SqlConstants.SortOrder.ASC, FURNITURE_ID)
  }

  /** Accessories of a configuration. */
  object ConfigurationAccessoryDB {

    /**
     * Every index statement in this object is built from this name, the upgrade ones included, so
     * renaming it changes all of them.
     */
    const val TABLE_NAME = "furniture_configuration_accessory"
    // Foreign key on configuration id
    const val CONFIGURATION_ID = "configuration_id"
    /**
     * Index on CONFIGURATION_ID in ascending order. The upgrade constants below repeat this exact
     * call, so a change here must be mirrored there, or fresh and upgraded databases end up with
     * different indexes.
     */
    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        TABLE_NAME,
        SqlConstants.SortOrder.ASC,
        CONFIGURATION_ID
    )

    // Recreates the configuration id index when upgrading from version 23 to 24
    @JvmStatic
    val UPDATE_V23_V24_5 = ContractHelper.createIndex(
        TABLE_NAME,
        SqlConstants.SortOrder.ASC,
        CONFIGURATION_ID
    )

    // Recreates the configuration id index when upgrading from version 26 to 27
    @JvmStatic
    val UPDATE_V26_V27_5 = ContractHelper.createIndex(
        TABLE_NAME,
        SqlConstants.SortOrder.ASC,
        CONFIGURATION_ID
    )

    // Recreates the configuration id index when upgrading from version 32 to 33
    @JvmStatic
    val UPDATE_V32_V33_5 = ContractHelper.createIndex(
        TABLE_NAME,
        SqlConstants.SortOrder.ASC,
        CONFIGURATION_ID
    )
  }

  /** Shades of a configuration. */
  object ConfigurationShadeDB {

    /**
     * Index statements here are built from this name, so renaming it changes them too.
     */
    const val TABLE_NAME = "furniture_configuration_shade"

    // Foreign key on configuration id
    const val CONFIGURATION_ID = "configuration_id"

    /**
     * The UPDATE_V23_V24_5 upgrade step builds the same index with the same call, so both must
     * stay in step.
     */
    @JvmStatic
    val SQL_CREATE_INDEX = ContractHelper.createIndex(
        TABLE_NAME,
        SqlConstants.SortOrder.ASC,
        CONFIGURATION_ID
    )

    // Recreates the configuration id index when upgrading from version 23 to 24
    @JvmStatic
    val UPDATE_V23_V24_5 = ContractHelper.createIndex(
        TABLE_NAME,
        SqlConstants.SortOrder.ASC,
        CONFIGURATION_ID
    )
  }
}
