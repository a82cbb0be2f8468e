/*
 * Describes the cache tables that mirror the server's endpoints, builds their CREATE statements,
 * and writes or deletes synced rows. Each `Table` entry ties an `APIEndpoint` to a table name and
 * to either a ready-made statement or a column list. `createEntries` turns the column list into a
 * CREATE statement that starts with `_id INTEGER PRIMARY KEY`. `store` keeps only the fields of
 * each incoming map that match the declared columns and upserts them in one transaction. `remove`
 * deletes rows by id, and `Table.of` finds the table of an endpoint.
 */
package com.talrerel.osmose.core.db.sync.tables

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.database.contracts.cache.DocumentDB
import com.talrerel.osmose.core.database.contracts.cache.target.overrides.BaseTargetOverrideDB
import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/**
 * The cache database mirrors the server: one table per endpoint. A row is the server object, its
 * "id" stored as `_id` and each other field under the column of the same name.
 */
object SyncTables {

    /** Column of a cache table, with its SQLite type. */
    class Column(val name: String, val type: String)

    /**
     * `c` defaults to TEXT, which is how prices, sizes and datasheet numbers are declared here.
     * For example, c("price") becomes "price TEXT" in the CREATE statement.
     */
    private fun c(name: String, type: String = "TEXT") = Column(name, type)
    /**
     * INTEGER columns keep whole numbers; the `_id INTEGER PRIMARY KEY` that `createEntries` adds
     * is SQLite's rowid alias.
     */
    private fun long(name: String) = Column(name, "INTEGER")
    /**
     * BOOLEAN is not one of SQLite's storage classes, so the column takes NUMERIC affinity, and
     * the Kotlin booleans that `store` writes end up as 1 or 0.
     */
    private fun bool(name: String) = Column(name, "BOOLEAN")
    /**
     * REAL holds floating values such as comment ratings and the option numbers.
     */
    private fun real(name: String) = Column(name, "REAL")

    /**
     * One cache table per endpoint. [createSql] is given where a contract already holds the table
     * definition (documents, target overrides).
     */
    enum class Table(
        val endpoint: APIEndpoint,
        val tableName: String,
        private val createSql: String?,
        vararg val columns: Column
    ) {
        /**
         * `createAll` creates the tables in entry order, and `of` scans them in the same order.
         * The three entries built from `createSql` (DOCUMENTS, LOCATION_OVERRIDES, ZONE_OVERRIDES)
         * declare no columns, so `store` copies every field into them. For VERSION,
         * `createEntries` gives "CREATE TABLE version (_id INTEGER PRIMARY KEY,version
         * INTEGER,store_mode BOOLEAN,...)", with each column written as its name, then its type.
         */
        VERSION(APIEndpoint.VERSION, "version", null, long("version"), bool("store_mode"), bool("hide_projects"), c("video_url"),
            bool("home_primary_button"), bool("home_secondary_button"),
            bool("display_advanced_settings"), bool("enable_pro_app"), bool("enable_multimeuble"), bool("ask_project_name"),
            bool("enable_user_captures"), bool("display_web_link_in_3d"), bool("enable_workspaces"), bool("enable_capture_sharing"),
            bool("enable_configurator_bookmarks"), bool("enable_configurator_datasheet"), bool("enable_configurator_album"), bool("enable_configurator_navigation")),
        ACCESSORIES(APIEndpoint.ACCESSORIES, "accessories", null, c("name"), c("reference"), long("furniture_id"), long("catalog_id"), long("position"), c("price")),
        ASSEMBLY_CONFIGURATIONS(APIEndpoint.ASSEMBLY_CONFIGURATIONS, "assembly_configurations", null, long("assembly_id"), long("theme_id")),
        ASSEMBLY_LINKS(APIEndpoint.ASSEMBLY_LINKS, "assembly_links", null, long("assembly_id"), long("accessory_id")),
        // A location is on a part: location_type "structure" or "accessory", modelable_id that part's id; internal_id
        // names its anchor in the part's model.
        ASSEMBLY_LOCATIONS(APIEndpoint.ASSEMBLY_LOCATIONS, "assembly_locations", null, c("internal_id"), c("location_type"), long("modelable_id"),
            c("name"), bool("auto_apply")),
        ASSEMBLY_LOCATION_LINKS(APIEndpoint.ASSEMBLY_LOCATION_LINKS, "assembly_location_links", null, long("location_id"), long("accessory_id")),
        ASSEMBLY_THEMES(APIEndpoint.ASSEMBLY_THEMES, "assembly_themes", null, c("name"), c("reference")),
        ASSEMBLY_THEME_LINKS(APIEndpoint.ASSEMBLY_THEME_LINKS, "assembly_theme_links", null, long("theme_id"), long("accessory_id")),
        CATALOGS(APIEndpoint.CATALOGS, "catalogs", null, c("name"), c("short_name"), c("description"), c("currency"), c("reference"), long("company_id"), long("position"), bool("is_default"), c("parametric_configuration"),
            long("primary_binding_id"), long("secondary_binding_id"), c("price_coefficient"),
            c("x_dimension_name"), c("y_dimension_name"), c("z_dimension_name")),
        CATALOG_LANG_LINKS(APIEndpoint.CATALOG_LANG_LINKS, "catalog_lang_links", null, long("catalog_id"), c("lang_code")),
        CATEGORY_CAPTURE_LINK(APIEndpoint.CATEGORY_CAPTURES_LINKS, "category_capture_links", null, long("category_id"), long("capture_id")),
        CATEGORY_PREDEFINED_PROJECT_LINK(APIEndpoint.CATEGORY_PREDEFINED_PROJECT_LINK, "category_predefinedproject_links", null, long("category_id"), long("predefined_project_id")),
        COLLECTIONS(APIEndpoint.COLLECTIONS, "collections", null, c("name"), c("reference"), long("catalog_id")),
        COMMENTS(APIEndpoint.COMMENTS, "comments", null, long("commentable_id"), c("commentable_type"), c("content"), c("author"), real("rating")),
        COMPANIES(APIEndpoint.COMPANIES, "companies", null, c("name"), bool("display_catalog_background"), c("catalog_background")),
        DOCUMENTS(APIEndpoint.DOCUMENTS, "documents", DocumentDB.SQL_CREATE_ENTRIES),
        DRESSING_CONFIGURATION(APIEndpoint.DRESSING_CONFIGURATION, "dressing_configurations", null, long("furniture_id"), long("theme_id")),
        DRESSING_SHADE_LINKS(APIEndpoint.DRESSING_SHADE_LINKS, "dressing_links", null, long("dressing_id"), long("shade_id")),
        DYNAMIC_FIELD_LINK(APIEndpoint.DYNAMIC_FIELD_LINKS, "dynamic_field_link", null, c("fieldable_type"), long("fieldable_id"), c("name"), c("value")),
        ECOLIX_CONFIGURATION_MATCHING(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING, "ecolix_configuration_matching", null, long("furniture_id"), long("theme_id"), c("article_id")),
        ECOLIX_OPTIONS(APIEndpoint.ECOLIX_OPTIONS, "ecolix_option", null, c("current_article_id"), c("option_article_id"), c("name")),
        FURNITURES(
            APIEndpoint.FURNITURES, "furnitures", null,
            c("name"), c("reference"), c("description"), long("category_id"), long("collection_id"),
            long("catalog_id"), long("structure_id"), long("position"), c("price"), bool("is_room"),
            c("parametric_type"), bool("is_displayable"), long("dressing_id"), long("assembly_id"),
            // Datasheet fields: sizes in cm, volume in m3, weight and max load in kg.
            c("x"), c("y"), c("z"), c("diameter"), c("volume"), c("weight"), c("max_load"), c("symbols"), c("size"),
            c("colors"), c("materials"), long("parcel_count"), c("url")
        ),
        FURNITURE_VARIANTS(APIEndpoint.FURNITURE_VARIANTS, "furniture_variants", null, c("name"), c("reference")),
        FURNITURE_VARIANT_LINKS(APIEndpoint.FURNITURE_VARIANT_LINKS, "furniture_variants_link", null, long("variant_id"), long("furniture_id")),
        HOMEPAGES(APIEndpoint.HOMEPAGES, "homepages", null, long("catalog_id"), c("title"), c("url"), long("position"), c("shortcuts")),
        LANGS(APIEndpoint.LANGS, "langs", null, c("code"), c("name")),
        LOCATION_OVERRIDES(APIEndpoint.LOCATION_OVERRIDES, "location_overrides", BaseTargetOverrideDB.createEntries("location_overrides")),
        OPTION(
            APIEndpoint.OPTIONS, "options", null,
            long("option_item_id"), c("variant_reference"), c("shade_references"),
            c("string_1"), c("string_2"), c("string_3"), c("string_4"), c("string_5"),
            real("number_1"), real("number_2"), real("number_3"), real("number_4"), real("number_5"),
            c("price"), c("ecotax"), c("name")
        ),
        OPTION_ITEM(APIEndpoint.OPTION_ITEM, "option_items", null, c("item_reference"), c("link_type"), c("furniture_reference"), c("categories")),
        POIS(APIEndpoint.POIS, "point_of_informations", null, long("catalog_id"), c("name"), c("description")),
        PPOIS(APIEndpoint.PPOIS, "photo_point_of_informations", null, long("furniture_id"), c("title"), c("content"), long("trend_id"), long("homepage_id"), long("x"), long("y")),
        PREDEFINED_PROJECT(APIEndpoint.PREDEFINED_PROJECT, "predefined_projects", null, long("catalog_id"), c("name"), c("reference"), long("position")),
        PRICE_CONFIGURATION(APIEndpoint.PRICE_CONFIGURATION, "price_configurations", null, c("name")),
        PRICE_CONFIGURATION_LINK(APIEndpoint.PRICE_CONFIGURATION_LINK, "price_configuration_links", null, long("price_configuration_id"), long("configurable_id"), c("configurable_type")),
        PRODUCT_SHEET_FIELD(APIEndpoint.PRODUCT_SHEET_FIELDS, "product_sheet_fields", null, long("catalog_id"), c("name"), long("position")),
        SERVER_CAPTURES(APIEndpoint.SERVER_CAPTURES, "server_captures", null, long("catalog_id"), c("name"), long("position"),
            c("image"), c("pose_data")),
        SHADES(APIEndpoint.SHADES, "shades", null, c("name"), c("reference"), c("color")),
        SHADE_CATEGORIES(APIEndpoint.SHADE_CATEGORIES, "shade_categories", null, long("parent_id"), c("name"), c("reference")),
        SHADE_CATEGORY_LINKS(APIEndpoint.SHADE_CATEGORY_LINKS, "shade_category_links", null, long("shade_id"), long("shade_category_id")),
        STRUCTURES(
            APIEndpoint.STRUCTURES, "structures", null,
            c("name"), c("price"), long("catalog_id"), c("reference"), c("surface"), c("shade_opacity_style"),
            c("shade_rotation_style"), bool("is_room"), long("support"), long("transformations"), bool("is_shelf"),
            bool("needs_shelf")
        ),
        TAGS(APIEndpoint.TAGS, "tags", null, c("name"), c("category")),
        TAG_LINKS(APIEndpoint.TAG_LINKS, "tag_links", null, c("taggable_type"), long("taggable_id"), long("tag_id")),
        THEMES(APIEndpoint.THEMES, "themes", null, c("name"), c("reference")),
        THEME_LINKS(APIEndpoint.THEME_LINKS, "theme_links", null, long("theme_id"), long("shade_id")),
        TRENDS(APIEndpoint.TRENDS, "trends", null, long("catalog_id"), c("title"), c("url"), long("position")),
        USER_INFOS(APIEndpoint.USER_INFOS, "user_infos", null, c("name"), c("email")),
        ZONES(APIEndpoint.ZONES, "zones", null, c("name"), c("reference")),
        ZONE_LINKS(APIEndpoint.ZONE_LINKS, "zone_links", null, long("zone_id"), long("structure_id")),
        ZONE_OVERRIDES(APIEndpoint.ZONE_OVERRIDES, "zone_overrides", BaseTargetOverrideDB.createEntries("zone_overrides")),
        CATEGORIES(
            APIEndpoint.CATEGORIES, "categories", null,
            long("parent_id"), c("name"), c("reference"), c("description"), c("image"), c("color"),
            bool("main_category"), long("catalog_id"), long("position"), c("short_name"), c("subtitle"),
            c("photo_style"), c("parametric_entry_point"), c("children_sorting"), c("url")
        );

        /** Statement creating the table. */
        fun createEntries(): String = createSql
            ?: columns.joinToString(",", "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,", ")") {
                "${it.name} ${it.type}"
            }

        /**
         * Each endpoint appears in exactly one entry here, so the first match is the only one. The
         * lookup scans a fresh `values()` array on every call.
         */
        companion object {
            /** Table holding the objects of an endpoint, or null for endpoints that store none. */
            @JvmStatic
            fun of(endpoint: APIEndpoint): Table? = values().firstOrNull { it.endpoint == endpoint }
        }
    }

    /** Creates every cache table. */
    @JvmStatic
    fun createAll(db: SQLiteDatabase) {
        // The statements are plain CREATE TABLE, without IF NOT EXISTS, so this only succeeds on a
        // database that holds none of these tables. No transaction is opened here, so a failure
        // partway leaves the tables already created in place.
        for (table in Table.values()) {
            db.execSQL(table.createEntries())
        }
    }

    /**
     * Stores server objects in their table, as a sync does: "id" goes to `_id`, fields without a
     * column are left out, and an object already stored under the same id is replaced.
     */
    @JvmStatic
    fun store(db: SQLiteDatabase, table: Table, objects: Collection<Map<String, Any?>>) {
        // This set is empty for the tables built from `createSql`, which switches off the column
        // filter below.
        val names = table.columns.map { it.name }.toSet()
        // One transaction covers the whole collection, so either every object is stored or none
        // is.
        db.beginTransaction()
        try {
            for (item in objects) {
                val values = ContentValues()
                for ((key, value) in item) {
                    // For example, {"id": 7, "name": "Oak", "extra": 1} stored in THEMES gives
                    // `_id`=7 and name="Oak"; "extra" is dropped because THEMES declares no such
                    // column.
                    val column = if (key == "id") "_id" else key
                    // `_id` is always kept. When `names` is empty, every key is kept, so a field
                    // the table lacks makes the insert throw and the batch roll back.
                    if (column != "_id" && names.isNotEmpty() && column !in names) continue
                    // Booleans are written as 1 or 0. Number types other than those listed, such
                    // as `BigDecimal`, and any other value (strings, nested maps or lists) are
                    // stored as their `toString()` text.
                    when (value) {
                        null -> values.putNull(column)
                        is Boolean -> values.put(column, value)
                        is Int -> values.put(column, value)
                        is Long -> values.put(column, value)
                        is Float -> values.put(column, value)
                        is Double -> values.put(column, value)
                        is Number -> values.put(column, value.toString())
                        else -> values.put(column, value.toString())
                    }
                }
                // CONFLICT_REPLACE deletes the row that has the same `_id`, then inserts the new
                // one, so any column missing from the map becomes NULL or its default instead of
                // keeping its old value.
                db.insertWithOnConflict(table.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // This is reached only when every insert succeeded; an exception skips it, and
            // `endTransaction` then rolls back the whole batch.
            db.setTransactionSuccessful()
        } finally {
            // `endTransaction` runs in `finally`, so the transaction is always closed, whether the
            // batch was committed or rolled back.
            db.endTransaction()
        }
    }

    /** Removes the objects of the given ids from their table (the toRemove step of a sync). */
    @JvmStatic
    fun remove(db: SQLiteDatabase, table: Table, ids: Collection<Long>) {
        // Each id is deleted by its own statement, outside any transaction. Ids that are not
        // stored are ignored, and an empty collection does nothing.
        for (id in ids) {
            db.delete(table.tableName, "_id = ?", arrayOf(id.toString()))
        }
    }
}
