package com.talrerel.osmose.core.database.providers.cache

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Optional
import com.talrerel.osmose.core.database.utils.CursorDataResult
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.BOOL
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.DECIMAL
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.DOUBLE
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.INT
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.LONG
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.STRING
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.CollectionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ServerCaptureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.StructureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.UserInfoProvider
import com.talrerel.osmose.core.datalayer.providers.cache.VersionProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.providers.CacheProvider

/**
 * Cache providers reading the SQLite cache database. Every value goes to SQLite as a parameter;
 * only column names (from enums) and "?" lists are put into the statements.
 */
open class SqlCacheProvider(protected val db: () -> SQLiteDatabase) : CacheProvider {

    protected fun query(sql: String, args: List<Any>, vararg types: CursorDataResult.ColumnType): DataResult =
        CursorDataResult(db().rawQuery(sql, args.map { it.toString() }.toTypedArray()), *types)

    protected fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

    private val version = object : VersionProvider {
        override fun result(): DataResult =
            query("SELECT version, store_mode, hide_projects, video_url FROM version ORDER BY _id DESC LIMIT 1", listOf(), LONG, BOOL, BOOL, STRING)

        override val isStoreModeEnabled: Boolean
            get() = flag("store_mode")

        override fun areProjectsHidden(): Boolean = flag("hide_projects")

        private fun flag(column: String): Boolean =
            db().rawQuery("SELECT $column FROM version ORDER BY _id DESC LIMIT 1", null).use {
                it.moveToFirst() && it.getInt(0) != 0
            }
    }

    private val collections = object : CollectionProvider {
        override fun resultFor(collectionIds: Collection<Long>): DataResult = query(
            "SELECT _id, name, reference, catalog_id FROM collections WHERE _id IN (${placeholders(collectionIds.size)}) ORDER BY _id",
            collectionIds.toList(), LONG, STRING, STRING, LONG
        )

        override fun deleteUnusedCollections() {
            db().delete("collections", "_id NOT IN (SELECT collection_id FROM furnitures WHERE collection_id IS NOT NULL)", null)
        }
    }

    private val structures = object : StructureProvider {
        override fun resultFor(structureId: Long): DataResult = query(
            "SELECT _id, name, price, catalog_id, reference, surface, shade_opacity_style, shade_rotation_style, is_room," +
                " support, transformations, is_shelf, needs_shelf FROM structures WHERE _id = ?",
            listOf(structureId), LONG, STRING, DECIMAL, INT, STRING, DECIMAL, STRING, STRING, BOOL, INT, INT, BOOL, BOOL
        )

        override fun deleteUnusedStructures() {
            db().delete("structures", "_id NOT IN (SELECT structure_id FROM furnitures WHERE structure_id IS NOT NULL)", null)
        }
    }

    private val options = object : OptionProvider {
        override fun resultsFor(optionItemIds: Collection<Long>): DataResult = query(
            "SELECT _id, option_item_id, variant_reference, shade_references, string_1, string_2, string_3, string_4," +
                " string_5, number_1, number_2, number_3, number_4, number_5, price, ecotax, name FROM options" +
                " WHERE option_item_id IN (${placeholders(optionItemIds.size)}) ORDER BY option_item_id, _id",
            optionItemIds.toList(),
            LONG, LONG, STRING, STRING, STRING, STRING, STRING, STRING, STRING, DOUBLE, DOUBLE, DOUBLE, DOUBLE, DOUBLE, DECIMAL, DECIMAL, STRING
        )
    }

    /** Objects of a table linked to categories, with the linking category in the last column. */
    private fun linkedToCategories(
        table: String, linkTable: String, linkColumn: String, id: Optional<Long>,
        categoryIds: Optional<Set<Long>>, sorting: SortingOrder
    ): DataResult {
        val args = ArrayList<Any>()
        val where = ArrayList<String>()
        if (id.isPresent) {
            where.add("t._id = ?")
            args.add(id.get())
        }
        if (categoryIds.isPresent) {
            where.add("l.category_id IN (${placeholders(categoryIds.get().size)})")
            args.addAll(categoryIds.get())
        }
        return query(
            "SELECT t._id, t.catalog_id, t.name, t.reference, t.position, l.category_id FROM $table t" +
                " LEFT JOIN $linkTable l ON l.$linkColumn = t._id" +
                (if (where.isEmpty()) "" else where.joinToString(" AND ", " WHERE ")) +
                " ORDER BY t.${sorting.value()}, t._id",
            args, LONG, LONG, STRING, STRING, LONG, LONG
        )
    }

    private val predefinedProjects = object : PredefinedProjectProvider {
        override fun resultsFor(categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult =
            linkedToCategories("predefined_projects", "category_predefinedproject_links", "predefined_project_id", Optional.absent(), categoryIds, sorting)
    }

    private val serverCaptures = object : ServerCaptureProvider {
        override fun resultsFor(serverCaptureId: Optional<Long>, categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult =
            linkedToCategories("server_captures", "category_capture_links", "capture_id", serverCaptureId, categoryIds, sorting)
    }

    private val userInfos = object : UserInfoProvider {
        override fun result(): DataResult = query("SELECT _id, name, email FROM user_infos ORDER BY _id LIMIT 1", listOf(), LONG, STRING, STRING)
    }

    override fun versionProvider(): VersionProvider = version

    override fun collectionProvider(): CollectionProvider = collections

    override fun structureProvider(): StructureProvider = structures

    override fun optionProvider(): OptionProvider = options

    override fun predefinedProjectProvider(): PredefinedProjectProvider = predefinedProjects

    override fun serverCaptureProvider(): ServerCaptureProvider = serverCaptures

    override fun userInfoProvider(): UserInfoProvider = userInfos

    override fun commit() {
        val values = ContentValues()
        values.put("post_processed", true)
        db().update(SYNC_STATE, values, null, null)
    }

    companion object {
        /** One-row table holding where the last sync stands. */
        const val SYNC_STATE = "sync_state"
    }
}
