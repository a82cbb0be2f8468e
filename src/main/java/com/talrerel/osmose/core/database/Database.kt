/*
 * Opens and keeps up the app's two SQLite databases through SQLiteOpenHelper subclasses: a cache
 * database that is dropped and rebuilt whenever its schema version changes, and a local database
 * migrated step by step so user data survives. One Database lives in the companion; [initialize]
 * must run before instance() returns non-null, and close() clears it so the next initialize builds
 * fresh helpers. Callers get SQLiteDatabase handles through cacheDb and localDb, and Caches
 * receives a function returning the cache handle rather than the handle itself. A single-thread
 * executor owned by the instance runs submitted writes in order and is shut down by close.
 */
package com.talrerel.osmose.core.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.talrerel.osmose.core.database.cache.Caches
import com.talrerel.osmose.core.database.contracts.CatalogTempContracts
import com.talrerel.osmose.core.database.contracts.LocalTempContracts
import com.talrerel.osmose.core.database.contracts.cache.AssemblyLocationDB
import com.talrerel.osmose.core.database.contracts.cache.CatalogLangLinkDB
import com.talrerel.osmose.core.database.contracts.cache.CategoryDB
import com.talrerel.osmose.core.database.contracts.cache.CategoryPredefinedProjectLinkDB
import com.talrerel.osmose.core.database.contracts.cache.DocumentDB
import com.talrerel.osmose.core.database.contracts.cache.DynamicFieldLinkDB
import com.talrerel.osmose.core.database.contracts.cache.EcolixConfigurationMatchingDB
import com.talrerel.osmose.core.database.contracts.cache.EcolixOptionDB
import com.talrerel.osmose.core.database.contracts.cache.FurnitureVariantLinksDB
import com.talrerel.osmose.core.database.contracts.cache.OptionDB
import com.talrerel.osmose.core.database.contracts.cache.OptionItemDB
import com.talrerel.osmose.core.database.contracts.cache.ShadeCategoryDB
import com.talrerel.osmose.core.database.contracts.cache.ShadeCategoryLinkDB
import com.talrerel.osmose.core.database.contracts.cache.TagLinkDB
import com.talrerel.osmose.core.database.contracts.cache.target.overrides.BaseTargetOverrideDB
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract
import com.talrerel.osmose.core.database.contracts.local.LocalTagsContract
import com.talrerel.osmose.core.database.contracts.local.ProjectContract
import com.talrerel.osmose.core.database.providers.cache.SqlCacheProvider
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.datalayer.services.capture.CaptureStore

/**
 * The two SQLite databases of the app: the cache (a mirror of the server, rebuilt by the sync) and
 * the local database (the user's projects, configurations, tags, bookmarks and cart).
 */
class Database private constructor(context: Context) {

    /** Cache database helper. */
    val cache = CacheHelper(context)

    /** Local database helper. */
    val local = LocalHelper(context)

    /** In-memory caches over the cache database. */
    val caches = Caches { cacheDb() }

    /** Cache database, opened for writing. */
    fun cacheDb(): SQLiteDatabase = cache.writableDatabase

    /** Local database, opened for writing. */
    fun localDb(): SQLiteDatabase = local.writableDatabase

    /**
     * One thread, so writes handed to executor() run one at a time in submission order; after
     * close() shuts it down, this executor rejects further tasks, and a later initialize creates a
     * new instance with a new executor.
     */
    private val writes = java.util.concurrent.Executors.newSingleThreadExecutor()

    /** Runs writes to the databases one after another, off the caller's thread. */
    fun executor(): java.util.concurrent.Executor = writes

    /** Server mirror: one table per endpoint ([SyncTables]) plus the indexes of the contracts. */
    class CacheHelper(context: Context) : SQLiteOpenHelper(context, CACHE_NAME, null, CACHE_VERSION) {
        /**
         * Runs when the file has no schema yet and again from onUpgrade after everything was
         * dropped; tables are created before CACHE_INDEXES because the index statements name those
         * tables.
         */
        override fun onCreate(db: SQLiteDatabase) {
            SyncTables.createAll(db)
            db.execSQL(DocumentDB.DocumentTempDB.SQL_CREATE_ENTRIES)
            db.execSQL("CREATE TABLE TempRawData (_id INTEGER PRIMARY KEY, raw_long_1 INTEGER, raw_string_1 TEXT)")
            // downloadState reads post_processed from this table with LIMIT 1 and reports
            // NEEDS_POST_PROCESS until it is nonzero; seeding the single row with 0 means a
            // freshly built cache never reads as post-processed.
            db.execSQL("CREATE TABLE ${SqlCacheProvider.SYNC_STATE} (_id INTEGER PRIMARY KEY, post_processed BOOLEAN NOT NULL)")
            db.execSQL("INSERT INTO ${SqlCacheProvider.SYNC_STATE} (_id, post_processed) VALUES (1, 0)")
            for (statement in CACHE_INDEXES) {
                db.execSQL(statement)
            }
        }

        /** The cache is a copy of the server: a new schema starts it again. */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Dropping first is needed because the plain CREATE TABLE statements in onCreate would
            // fail on tables that already exist.
            dropAll(db)
            onCreate(db)
        }

        /**
         * SQLiteOpenHelper throws on a downgrade by default; routing it to onUpgrade makes an
         * older schema version also wipe and rebuild the cache.
         */
        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            onUpgrade(db, oldVersion, newVersion)

        private fun dropAll(db: SQLiteDatabase) {
            // Lists the user tables; names starting with sqlite_ are SQLite's own tables, which
            // cannot be dropped, and android_metadata is the locale table Android keeps.
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)
                .use { cursor ->
                    val names = ArrayList<String>()
                    // All names are gathered before any DROP so the cursor over sqlite_master is
                    // not read while tables are being removed; quoting keeps names with unusual
                    // characters valid.
                    while (cursor.moveToNext()) names.add(cursor.getString(0))
                    names.forEach { db.execSQL("DROP TABLE IF EXISTS \"$it\"") }
                }
        }
    }

    /** User data: projects, configurations with their accessories and shades, tags, bookmarks, cart. */
    class LocalHelper(context: Context) : SQLiteOpenHelper(context, LOCAL_NAME, null, LOCAL_VERSION) {
        /**
         * onConfigure runs on every open, before onCreate or onUpgrade; SQLite leaves foreign keys
         * off by default, so without it the ON DELETE CASCADE and SET NULL clauses of LOCAL_TABLES
         * would do nothing.
         */
        override fun onConfigure(db: SQLiteDatabase) {
            db.setForeignKeyConstraintsEnabled(true)
        }

        /**
         * A fresh install builds the latest schema directly at LOCAL_VERSION without running any
         * upgrade step, so LOCAL_TABLES and LOCAL_INDEXES must already hold every table, column
         * and index the steps add.
         */
        override fun onCreate(db: SQLiteDatabase) {
            for (statement in LOCAL_TABLES) {
                db.execSQL(statement)
            }
            for (statement in LOCAL_INDEXES) {
                db.execSQL(statement)
            }
        }

        /** Steps of the contracts for the versions they name: indexes, tables and columns added. */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Each pair is a target version and the statements that bring the schema up to it;
            // versions with no entry, such as 29 to 32 and 34, run nothing.
            val steps = listOf(
                23 to listOf(LocalTagsContract.LocalTagDB.UPDATE_V22_V23_2, LocalTagsContract.LocalTagLinkDB.UPDATE_V22_V23_2, LocalTagsContract.LocalTagLinkDB.UPDATE_V22_V23_3),
                24 to listOf(LocalTempContracts.TempProjectTagLinksDB.UPDATE_V23_V24_2, ConfigurationContract.ConfigurationAccessoryDB.UPDATE_V23_V24_5, ConfigurationContract.ConfigurationShadeDB.UPDATE_V23_V24_5),
                25 to listOf(ConfigurationContract.ConfigurationDB.UPDATE_V24_V25_5),
                26 to listOf(ConfigurationContract.ConfigurationDB.UPDATE_V25_V26_5),
                27 to listOf(ConfigurationContract.ConfigurationAccessoryDB.UPDATE_V26_V27_5),
                28 to listOf(ConfigurationContract.ConfigurationDB.UPDATE_V27_V28_5),
                33 to listOf(ConfigurationContract.ConfigurationAccessoryDB.UPDATE_V32_V33_5),
                35 to listOf(ConfigurationContract.ConfigurationDB.UPDATE_V34_V35_6),
                36 to listOf(CaptureStore.SQL_CREATE),
                37 to listOf(ProjectContract.ProjectDB.UPDATE_V36_V37_1)
            )
            // Steps run in list order, so the list must stay sorted by version.
            for ((version, statements) in steps) {
                // Example: upgrading from 25 to 28 checks the range 26..28 and runs the steps for
                // 26, 27 and 28, skipping 25 and below; from 36 to 37 only the ProjectDB step
                // runs.
                if (version in (oldVersion + 1)..newVersion) statements.forEach { db.execSQL(it) }
            }
        }
    }

    companion object {
        const val CACHE_NAME = "cache.db"
        /**
         * Raising this wipes and rebuilds the cache on the next open, since CacheHelper.onUpgrade
         * drops every table.
         */
        const val CACHE_VERSION = 4
        const val LOCAL_NAME = "local.db"
        /**
         * Raising this needs a matching entry in LocalHelper.onUpgrade and the same change in
         * LOCAL_TABLES or LOCAL_INDEXES, so upgraded and new installs end with the same schema.
         */
        const val LOCAL_VERSION = 37

        /**
         * Two of these indexes are built at run time from SyncTables names, for the location and
         * zone override tables.
         */
        private val CACHE_INDEXES = listOf(
            AssemblyLocationDB.SQL_CREATE_INDEX_1, AssemblyLocationDB.SQL_CREATE_INDEX_2,
            CatalogLangLinkDB.SQL_CREATE_INDEX_1,
            CategoryDB.SQL_CREATE_INDEX_1, CategoryDB.SQL_CREATE_INDEX_2, CategoryDB.SQL_CREATE_INDEX_3,
            CategoryPredefinedProjectLinkDB.SQL_CREATE_INDEX_1, CategoryPredefinedProjectLinkDB.SQL_CREATE_INDEX_2,
            DocumentDB.SQL_CREATE_INDEX_1, DocumentDB.SQL_CREATE_INDEX_2, DocumentDB.SQL_CREATE_INDEX_3,
            DocumentDB.SQL_CREATE_INDEX_4, DocumentDB.DocumentTempDB.SQL_CREATE_INDEX_1,
            DynamicFieldLinkDB.SQL_CREATE_INDEX_1,
            EcolixConfigurationMatchingDB.SQL_CREATE_INDEX,
            EcolixOptionDB.SQL_CREATE_INDEX,
            FurnitureVariantLinksDB.SQL_CREATE_INDEX,
            OptionDB.SQL_CREATE_INDEX_1,
            OptionItemDB.SQL_CREATE_INDEX_1,
            ShadeCategoryDB.SQL_CREATE_INDEX_1,
            ShadeCategoryLinkDB.SQL_CREATE_INDEX_1,
            TagLinkDB.SQL_CREATE_INDEX_1, TagLinkDB.SQL_CREATE_INDEX_2,
            BaseTargetOverrideDB.createIndex(SyncTables.Table.LOCATION_OVERRIDES.tableName),
            BaseTargetOverrideDB.createIndex(SyncTables.Table.ZONE_OVERRIDES.tableName),
            CatalogTempContracts.TempRawDataDB.SQL_CREATE_INDEX_1, CatalogTempContracts.TempRawDataDB.SQL_CREATE_INDEX_2
        )

        /**
         * Each referenced table comes before the tables referring to it; deleting a configuration
         * cascades to its accessory and shade rows, deleting a project sets project_id to null in
         * its configurations, and deleting a local tag removes its links.
         */
        private val LOCAL_TABLES = listOf(
            "CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, date TEXT," +
                " environment_type TEXT, environment_id INTEGER, visible BOOLEAN NOT NULL DEFAULT 1, photo TEXT)",
            "CREATE TABLE ${ConfigurationContract.ConfigurationDB.TABLE_NAME} (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " ${ConfigurationContract.ConfigurationDB.FURNITURE_ID} INTEGER NOT NULL, creation_date TEXT," +
                " position_x REAL, position_y REAL, position_z REAL," +
                " rotation_x REAL, rotation_y REAL, rotation_z REAL, rotation_w REAL," +
                " theme_id INTEGER, assembly_theme_id INTEGER, variant_id INTEGER, parametric_type TEXT," +
                " parametric_count INTEGER, parametric_door_width INTEGER, left_island REAL, right_island REAL," +
                " length REAL, project_id INTEGER REFERENCES project(_id) ON DELETE SET NULL)",
            "CREATE TABLE ${ConfigurationContract.ConfigurationAccessoryDB.TABLE_NAME} (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " ${ConfigurationContract.ConfigurationAccessoryDB.CONFIGURATION_ID} INTEGER NOT NULL" +
                " REFERENCES ${ConfigurationContract.ConfigurationDB.TABLE_NAME}(_id) ON DELETE CASCADE," +
                " instance_id INTEGER, furniture_link_id INTEGER, parent_id INTEGER, target_extra INTEGER," +
                " target_categories TEXT, target_furniture TEXT, level INTEGER," +
                " position_x REAL, position_y REAL, position_z REAL," +
                " rotation_x REAL, rotation_y REAL, rotation_z REAL, rotation_w REAL)",
            "CREATE TABLE ${ConfigurationContract.ConfigurationShadeDB.TABLE_NAME} (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " ${ConfigurationContract.ConfigurationShadeDB.CONFIGURATION_ID} INTEGER NOT NULL" +
                " REFERENCES ${ConfigurationContract.ConfigurationDB.TABLE_NAME}(_id) ON DELETE CASCADE," +
                " instance_id INTEGER, shade_id INTEGER, shade_link_id INTEGER, material_ids TEXT, parent_id INTEGER," +
                " opaque BOOLEAN, rotated BOOLEAN)",
            "CREATE TABLE local_tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, category TEXT, color TEXT)",
            "CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY AUTOINCREMENT, taggable_type TEXT NOT NULL," +
                " taggable_id INTEGER NOT NULL, tag_id INTEGER NOT NULL REFERENCES local_tag(_id) ON DELETE CASCADE)",
            "CREATE TABLE TempProjectTagLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER, tag_id INTEGER)",
            "CREATE TABLE bookmarks (furniture_id INTEGER PRIMARY KEY, date TEXT)",
            "CREATE TABLE cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, configuration_id INTEGER, project_id INTEGER," +
                " quantity INTEGER NOT NULL DEFAULT 1, date TEXT)",
            CaptureStore.SQL_CREATE
        )

        /**
         * Run after LOCAL_TABLES since these statements name its tables; the project trigger is
         * created here along with the indexes.
         */
        private val LOCAL_INDEXES = listOf(
            ConfigurationContract.ConfigurationDB.SQL_CREATE_INDEX,
            ConfigurationContract.ConfigurationAccessoryDB.SQL_CREATE_INDEX_1,
            ConfigurationContract.ConfigurationShadeDB.SQL_CREATE_INDEX,
            LocalTagsContract.LocalTagDB.SQL_CREATE_INDEX,
            LocalTagsContract.LocalTagLinkDB.SQL_CREATE_INDEX_1,
            LocalTagsContract.LocalTagLinkDB.SQL_CREATE_INDEX_2,
            LocalTempContracts.TempProjectTagLinksDB.SQL_CREATE_INDEX,
            ProjectContract.ProjectDB.SQL_CREATE_TRIGGER
        )

        @Volatile
        private var instance: Database? = null

        /** The databases, once [initialize] has run. */
        @JvmStatic
        fun instance(): Database? = instance

        /** Opens the databases of the app. */
        @JvmStatic
        @Synchronized
        fun initialize(app: DatabaseApp): Database =
            instance ?: Database(app.context().applicationContext ?: app.context()).also { instance = it }

        /** Deletes the cache database (a new sync starts from nothing). */
        @JvmStatic
        @Synchronized
        fun deleteCache(context: Context) {
            // Closing the helper first releases its open handle before the file is deleted; the
            // helper stays in place, so its next writableDatabase call creates an empty file and
            // runs CacheHelper.onCreate.
            instance?.cache?.close()
            context.deleteDatabase(CACHE_NAME)
        }

        /** Closes the databases; the next [initialize] opens them again. */
        @JvmStatic
        @Synchronized
        fun close() {
            // Both helpers are closed and the write executor shut down before the instance is
            // cleared, so nothing keeps the old handles open once instance() returns null.
            instance?.cache?.close()
            instance?.local?.close()
            instance?.writes?.shutdown()
            instance = null
        }
    }
}
