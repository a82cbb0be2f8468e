/*
 * Writes and reads the configuration tables of one SQLite database, fetched through the db
 * function. The nested row classes carry a configuration and its accessory and shade rows into
 * save. Save writes them all in a single transaction and replaces any child rows already stored
 * for that configuration. The three query methods return DataResult cursors whose declared column
 * types must stay in step, index by index, with the SELECT text. Positions and rotations are
 * stored as separate x, y, z (and w) columns through one shared helper.
 */
package com.talrerel.osmose.core.database.providers.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract.ConfigurationAccessoryDB
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract.ConfigurationDB
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract.ConfigurationShadeDB
import com.talrerel.osmose.core.database.utils.CursorDataResult
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.BOOL
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.FLOAT
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.INT
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.LONG
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.STRING
import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Configurations with their accessories and shades (the ConfigurationContract tables). The rows
 * read follow the column order ConfigurationData reads them in.
 */
class ConfigurationStore(private val db: () -> SQLiteDatabase) {

    /** A configuration: furniture, creation date, transformations, themes, variant, parametric values. */
    class Row(
        val furnitureId: Long,
        val creationDate: String,
        val position: FloatArray,
        val rotation: FloatArray,
        val themeId: Long? = null,
        val assemblyThemeId: Long? = null,
        val variantId: Long? = null,
        val parametricType: String? = null,
        val parametricCount: Int? = null,
        val parametricDoorWidth: Int? = null,
        val leftIsland: Float? = null,
        val rightIsland: Float? = null,
        val length: Float? = null
    )

    /** An accessory placed in a configuration. */
    class AccessoryRow(
        val instanceId: Long,
        val furnitureLinkId: Long,
        val parentId: Long,
        val targetExtra: Long,
        val targetCategories: String?,
        val targetFurniture: String?,
        val level: Long,
        val position: FloatArray,
        val rotation: FloatArray
    )

    /** A shade applied in a configuration. */
    class ShadeRow(
        val instanceId: Long,
        val shadeId: Long,
        val shadeLinkId: Long,
        val materialIds: String,
        val parentId: Long,
        val opaque: Boolean,
        val rotated: Boolean
    )

    /**
     * Stores a configuration with its accessories and shades, in one transaction, and gives its
     * id. With an id, the stored configuration of that id is replaced (its project is kept).
     */
    fun save(id: Long?, row: Row, accessories: List<AccessoryRow>, shades: List<ShadeRow>): Long {
        /**
         * The database is fetched once, so every statement below runs on the object that holds the
         * transaction opened next.
         */
        val db = db()
        /**
         * Android SQLite transactions nest: if this runs inside another transaction on the same
         * database, its work commits only with the outer one, and a failure here makes the outer
         * one roll back too.
         */
        db.beginTransaction()
        try {
            val values = ContentValues()
            values.put(ConfigurationDB.FURNITURE_ID, row.furnitureId)
            values.put("creation_date", row.creationDate)
            putTransformations(values, row.position, row.rotation)
            // A null Kotlin value goes to the boxed put overload and is stored as SQL NULL. On
            // update, an absent theme, variant or parametric value therefore clears its column
            // rather than keeping the old value.
            values.put("theme_id", row.themeId)
            values.put("assembly_theme_id", row.assemblyThemeId)
            values.put("variant_id", row.variantId)
            values.put("parametric_type", row.parametricType)
            values.put("parametric_count", row.parametricCount)
            values.put("parametric_door_width", row.parametricDoorWidth)
            values.put("left_island", row.leftIsland)
            values.put("right_island", row.rightIsland)
            values.put("length", row.length)
            // update returns the number of rows changed, and 0 means no row has this id, so
            // control falls to the insert branch. For example, id 42 with no stored row 42 inserts
            // a new row whose _id is 42. With a null id the update is skipped.
            val configurationId = if (id != null && db.update(ConfigurationDB.TABLE_NAME, values, "_id = ?", arrayOf(id.toString())) > 0) {
                id
            } else {
                // Giving _id makes insertOrThrow return that same id as the new rowid; without an
                // id, SQLite picks the next rowid.
                if (id != null) values.put("_id", id)
                db.insertOrThrow(ConfigurationDB.TABLE_NAME, null, values)
            }
            // One argument array serves both deletes, since both filter only on the configuration
            // id.
            val idArg = arrayOf(configurationId.toString())
            // Child rows are cleared before reinserting, so after save the stored accessories and
            // shades are exactly the given lists. For a new configuration these deletes match
            // nothing, and empty lists leave the configuration with no children.
            db.delete(ConfigurationAccessoryDB.TABLE_NAME, "${ConfigurationAccessoryDB.CONFIGURATION_ID} = ?", idArg)
            db.delete(ConfigurationShadeDB.TABLE_NAME, "${ConfigurationShadeDB.CONFIGURATION_ID} = ?", idArg)
            for (accessory in accessories) {
                val accessoryValues = ContentValues()
                accessoryValues.put(ConfigurationAccessoryDB.CONFIGURATION_ID, configurationId)
                accessoryValues.put("instance_id", accessory.instanceId)
                accessoryValues.put("furniture_link_id", accessory.furnitureLinkId)
                accessoryValues.put("parent_id", accessory.parentId)
                accessoryValues.put("target_extra", accessory.targetExtra)
                accessoryValues.put("target_categories", accessory.targetCategories)
                accessoryValues.put("target_furniture", accessory.targetFurniture)
                accessoryValues.put("level", accessory.level)
                // This is the same helper the configuration row uses, so accessory rows carry the
                // same seven transformation columns.
                putTransformations(accessoryValues, accessory.position, accessory.rotation)
                db.insertOrThrow(ConfigurationAccessoryDB.TABLE_NAME, null, accessoryValues)
            }
            for (shade in shades) {
                val shadeValues = ContentValues()
                shadeValues.put(ConfigurationShadeDB.CONFIGURATION_ID, configurationId)
                shadeValues.put("instance_id", shade.instanceId)
                shadeValues.put("shade_id", shade.shadeId)
                shadeValues.put("shade_link_id", shade.shadeLinkId)
                shadeValues.put("material_ids", shade.materialIds)
                shadeValues.put("parent_id", shade.parentId)
                // Booleans are bound as 1 or 0, which shades() reads back as BOOL through getInt
                // != 0.
                shadeValues.put("opaque", shade.opaque)
                shadeValues.put("rotated", shade.rotated)
                db.insertOrThrow(ConfigurationShadeDB.TABLE_NAME, null, shadeValues)
            }
            // The transaction is marked successful only after every insert has succeeded. An
            // exception from any insertOrThrow skips this line, so endTransaction rolls back the
            // configuration row and all its children together.
            db.setTransactionSuccessful()
            // Returning from inside try still runs the finally block, so the commit happens before
            // the caller receives the id.
            return configurationId
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The configuration: 0 id, 1 furniture id, 2 creation date, 3-5 position, 6-9 rotation,
     * 10 theme id, 11 assembly theme id, 12 variant id, 13 parametric type, 14 count, 15 door
     * width, 16 left island, 17 right island, 18 length.
     */
    fun configuration(configurationId: Long): DataResult = CursorDataResult(
        db().rawQuery(
            "SELECT _id, ${ConfigurationDB.FURNITURE_ID}, creation_date, position_x, position_y, position_z," +
                " rotation_x, rotation_y, rotation_z, rotation_w, theme_id, assembly_theme_id, variant_id, parametric_type," +
                " parametric_count, parametric_door_width, left_island, right_island, length" +
                " FROM ${ConfigurationDB.TABLE_NAME} WHERE _id = ?",
            arrayOf(configurationId.toString())
        ),
        LONG, LONG, STRING, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, LONG, LONG, LONG, STRING, INT, INT, FLOAT, FLOAT, FLOAT
    )

    /**
     * Accessories: 0 instance id, 1 furniture link id, 2 parent id, 3 target extra, 4 target
     * categories, 5 target furniture, 6 level, 7-9 position, 10-13 rotation.
     */
    fun accessories(configurationId: Long): DataResult = CursorDataResult(
        db().rawQuery(
            "SELECT instance_id, furniture_link_id, parent_id, target_extra, target_categories, target_furniture, level," +
                " position_x, position_y, position_z, rotation_x, rotation_y, rotation_z, rotation_w" +
                " FROM ${ConfigurationAccessoryDB.TABLE_NAME} WHERE ${ConfigurationAccessoryDB.CONFIGURATION_ID} = ? ORDER BY _id",
            arrayOf(configurationId.toString())
        ),
        LONG, LONG, LONG, LONG, STRING, STRING, LONG, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT, FLOAT
    )

    /** Shades: 0 instance id, 1 shade id, 2 shade link id, 3 material ids, 4 parent id, 5 opaque, 6 rotated. */
    fun shades(configurationId: Long): DataResult = CursorDataResult(
        db().rawQuery(
            "SELECT instance_id, shade_id, shade_link_id, material_ids, parent_id, opaque, rotated" +
                " FROM ${ConfigurationShadeDB.TABLE_NAME} WHERE ${ConfigurationShadeDB.CONFIGURATION_ID} = ? ORDER BY _id",
            arrayOf(configurationId.toString())
        ),
        LONG, LONG, LONG, STRING, LONG, BOOL, BOOL
    )

    /** Deletes a configuration; its accessories and shades go with it. */
    fun delete(configurationId: Long) {
        // This method issues only this one delete, on the configuration row; it touches no child
        // table itself.
        db().delete(ConfigurationDB.TABLE_NAME, "_id = ?", arrayOf(configurationId.toString()))
    }

    /**
     * Precondition: position holds at least 3 values and rotation at least 4 (x, y, z, w), or
     * indexing throws ArrayIndexOutOfBoundsException. SqlLocalProvider's position and rotation
     * helpers build arrays of exactly those sizes, and any extra values are ignored.
     */
    private fun putTransformations(values: ContentValues, position: FloatArray, rotation: FloatArray) {
        values.put("position_x", position[0])
        values.put("position_y", position[1])
        values.put("position_z", position[2])
        values.put("rotation_x", rotation[0])
        values.put("rotation_y", rotation[1])
        values.put("rotation_z", rotation[2])
        values.put("rotation_w", rotation[3])
    }
}
