/*
 * Turns each cache provider interface into SQL on the SQLite database given by `db`, and wraps the
 * cursor in a `CursorDataResult` along with the column types of the SELECT, in order. Each
 * provider is an anonymous object kept in a private field and returned by its getter. Most query
 * builders fill a list of WHERE clauses and a list of arguments side by side, then join the
 * clauses with AND, so the arguments line up with the "?" marks. Only table and column names,
 * sorting values and "?" lists are written into the SQL. `commit` marks the sync state as
 * post-processed.
 */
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
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.datalayer.providers.cache.AccessoryProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.datalayer.providers.cache.CategoryProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CollectionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureProvider
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.datalayer.cached.OptionItemData
import com.talrerel.osmose.core.datalayer.providers.cache.OptionItemProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ServerCaptureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.StructureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.UserInfoProvider
import com.talrerel.osmose.core.datalayer.providers.cache.VersionProvider
import com.talrerel.osmose.core.config.AppConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.providers.CacheProvider

/**
 * Cache providers reading the SQLite cache database. Every value goes to SQLite as a parameter;
 * only column names (from enums) and "?" lists are put into the statements.
 */
open class SqlCacheProvider(
    protected val db: () -> SQLiteDatabase,
    private val includeEmptyCategories: Boolean = false
) : CacheProvider {

    /**
     * Every argument goes through `toString`, so ids, strings and numbers are all bound as text;
     * the types are passed on unchanged, and each caller lists one per selected column in SELECT
     * order. The cursor is handed to `CursorDataResult` and is not closed here.
     */
    protected fun query(sql: String, args: List<Any>, vararg types: CursorDataResult.ColumnType): DataResult =
        CursorDataResult(db().rawQuery(sql, args.map { it.toString() }.toTypedArray()), *types)

    /**
     * For example, a count of 3 gives "?,?,?". Each caller adds exactly as many arguments as it
     * asks for placeholders, in the same order.
     */
    protected fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

    /**
     * Every read here takes the row with the highest `_id` in the version table, so a newer row
     * shadows the older ones.
     */
    private val version = object : VersionProvider {
        // Columns: 0 version, 1 store mode, 2 projects hidden, 3 video URL.
        override fun result(): DataResult =
            query("SELECT version, store_mode, hide_projects, video_url FROM version ORDER BY _id DESC LIMIT 1", listOf(), LONG, BOOL, BOOL, STRING)

        override val isStoreModeEnabled: Boolean
            get() = flag("store_mode")

        override fun areProjectsHidden(): Boolean = flag("hide_projects")

        // Runs one query per flag, twelve in all, each on the latest version row. The order of the
        // flags must follow the parameter order of `AppConfiguration`.
        override fun appConfiguration(): AppConfiguration = AppConfiguration(
            flag("display_advanced_settings"), flag("enable_pro_app"), flag("enable_multimeuble"), flag("ask_project_name"),
            flag("enable_user_captures"), flag("display_web_link_in_3d"), flag("enable_workspaces"), flag("enable_capture_sharing"),
            flag("enable_configurator_bookmarks"), flag("enable_configurator_datasheet"), flag("enable_configurator_album"), flag("enable_configurator_navigation")
        )

        // The column name is put into the SQL, so only the fixed names used in this object are
        // passed. An empty version table gives false, and any non-zero value counts as true.
        private fun flag(column: String): Boolean =
            db().rawQuery("SELECT $column FROM version ORDER BY _id DESC LIMIT 1", null).use {
                it.moveToFirst() && it.getInt(0) != 0
            }
    }


    /**
     * Catalogs in their stored order, with the default catalog first.
     */
    private val catalogs = object : CatalogProvider {
        // `IFNULL` turns a missing default flag and missing binding ids into 0, so those columns
        // are never NULL. A missing default flag both sorts and reads as not default.
        override fun catalogs(): DataResult = query(
            "SELECT _id, name, short_name, description, currency, IFNULL(is_default, 0)," +
                " IFNULL(primary_binding_id, 0), IFNULL(secondary_binding_id, 0), price_coefficient," +
                " x_dimension_name, y_dimension_name, z_dimension_name FROM catalogs" +
                " ORDER BY IFNULL(is_default, 0) DESC, position, _id",
            listOf(), LONG, STRING, STRING, STRING, STRING, BOOL, LONG, LONG, DECIMAL, STRING, STRING, STRING
        )
    }

    /**
     * Categories, each with three flags telling whether it has furnitures, captures or predefined
     * projects linked to it.
     */
    private val categories = object : CategoryProvider {
        override fun queryCategories(
            categoryId: Optional<Long>,
            categoryReference: Optional<String>,
            catalog: Optional<Catalog>,
            parentId: Optional<Long>,
            furnitureId: Optional<Long>,
            onlyMainCategories: Boolean
        ): DataResult {
            // The clauses and arguments grow together, and each argument is added right after its
            // clause, so the "?" marks and values stay in step.
            val where = ArrayList<String>()
            val args = ArrayList<Any>()
            if (categoryId.isPresent) {
                where.add("c._id = ?")
                args.add(categoryId.get())
            }
            if (categoryReference.isPresent) {
                where.add("c.reference = ?")
                args.add(categoryReference.get())
            }
            if (catalog.isPresent) {
                where.add("c.catalog_id = ?")
                args.add(catalog.get().id())
            }
            // The parent id is bound as text, while `IFNULL(...)` has no column affinity, so
            // SQLite would compare an integer with a string and never find them equal. `CAST`
            // makes the comparison numeric. For example, a parent id of -1 matches root categories
            // whose `parent_id` is NULL or -1.
            if (parentId.isPresent) {
                // Root categories have no parent, or -1.
                where.add("IFNULL(c.parent_id, -1) = CAST(? AS INTEGER)")
                args.add(parentId.get())
            }
            // Keeps only the category of the given furniture, so there is at most one row unless
            // several furniture rows share that `_id`.
            if (furnitureId.isPresent) {
                where.add("c._id IN (SELECT category_id FROM furnitures WHERE _id = ?)")
                args.add(furnitureId.get())
            }
            // This clause takes no argument, so nothing is added to `args`.
            if (onlyMainCategories) where.add("c.main_category = 1")
            // 19 columns: the parent comes out as -1 for roots, and the last three are the
            // `EXISTS` flags. With no filter, every category is returned; otherwise the clauses
            // are joined as " WHERE a AND b".
            return query(
                "SELECT c._id, IFNULL(c.parent_id, -1), c.name, c.reference, c.description, c.image, c.color, c.main_category," +
                    " c.catalog_id, c.position, c.short_name, c.subtitle, c.photo_style, c.parametric_entry_point," +
                    " c.children_sorting, c.url, $HAS_FURNITURES, $HAS_CAPTURES, $HAS_PREDEFINED_PROJECTS FROM categories c" +
                    (if (where.isEmpty()) "" else where.joinToString(" AND ", " WHERE ")) + " ORDER BY c.position, c._id",
                args, LONG, LONG, STRING, STRING, STRING, STRING, STRING, BOOL, LONG, LONG, STRING, STRING, STRING, STRING,
                STRING, STRING, BOOL, BOOL, BOOL
            )
        }

        // Returns only direct children. A NULL `parent_id` never equals the bound id, so roots are
        // never children here. Columns: id, then the three flags.
        override fun queryChildren(categoryId: Long): DataResult = query(
            "SELECT c._id, $HAS_FURNITURES, $HAS_CAPTURES, $HAS_PREDEFINED_PROJECTS FROM categories c WHERE c.parent_id = ?" +
                " ORDER BY c.position, c._id",
            listOf(categoryId), LONG, BOOL, BOOL, BOOL
        )

        // Returns the constructor flag, which is false by default.
        override fun includeEmptyCategories(): Boolean = includeEmptyCategories
    }

    /**
     * Each list filter becomes an IN with one "?" per element; all present filters combine with
     * AND.
     */
    private val furnitures = object : FurnitureProvider {
        override fun resultFor(
            furnitureIds: Optional<List<Long>>,
            furnitureReferences: Optional<List<String>>,
            categoriesIds: Optional<Iterable<Long>>,
            collectionId: Optional<Long>,
            searchValues: Optional<FurnitureSearch>,
            parametricInformation: Optional<ParametricInformation>,
            roomRule: FurnitureData.RoomRule,
            sorting: SortingOrder
        ): DataResult {
            val where = ArrayList<String>()
            val args = ArrayList<Any>()
            if (furnitureIds.isPresent) {
                where.add("f._id IN (${placeholders(furnitureIds.get().size)})")
                args.addAll(furnitureIds.get())
            }
            if (furnitureReferences.isPresent) {
                where.add("f.reference IN (${placeholders(furnitureReferences.get().size)})")
                args.addAll(furnitureReferences.get())
            }
            // The `Iterable` is read once into a list, so the placeholder count and the bound ids
            // come from the same elements.
            if (categoriesIds.isPresent) {
                val ids = categoriesIds.get().toList()
                where.add("f.category_id IN (${placeholders(ids.size)})")
                args.addAll(ids)
            }
            if (collectionId.isPresent) {
                where.add("f.collection_id = ?")
                args.add(collectionId.get())
            }
            // Only fields with a main text value count. Each adds one clause that binds the same
            // pattern three times, once for name, reference and description.
            if (searchValues.isPresent) {
                for (field in searchValues.get().activatedPredefinedFields()) {
                    if (!field.textMainValue.isPresent) continue
                    where.add("(f.name LIKE ? OR f.reference LIKE ? OR f.description LIKE ?)")
                    // The value is trimmed and wrapped for a substring match; for example, " sofa
                    // " becomes "%sofa%".
                    val like = "%" + field.textMainValue.get().trim() + "%"
                    args.add(like)
                    args.add(like)
                    args.add(like)
                }
                // A datasheet field: the furniture's value of it, from the minimum (main value) to the
                // maximum (secondary value); a bound that is no number is looked for in the value.
                for (field in searchValues.get().activatedFields()) {
                    // One correlated subquery per datasheet field: the furniture qualifies if it
                    // has a link row of the furniture type with that field name. The bounds below
                    // narrow that row further.
                    var link = "SELECT 1 FROM dynamic_field_link d WHERE d.fieldable_type = ? AND d.fieldable_id = f._id AND d.name = ?"
                    args.add(FieldableType.FURNITURE.dbValue)
                    args.add(field.productSheetField.name())
                    // The main value is the lower bound (>=) and the secondary value the upper
                    // bound (<=). For example, "10" and "20" give `CAST(d.value AS REAL) >= ? AND
                    // CAST(d.value AS REAL) <= ?` with "10" and "20". The REAL affinity of the
                    // `CAST` makes the text arguments compare as numbers.
                    for ((value, test) in listOf(field.textMainValue to ">=", field.textSecondaryValue to "<=")) {
                        val bound = value.orNull()?.trim()
                        // A missing or blank bound adds nothing. If both are blank, any link with
                        // that field name is enough.
                        if (bound.isNullOrEmpty()) continue
                        // A bound that does not parse as a double becomes a substring match
                        // instead; for example, "oak" binds "%oak%" against the raw value.
                        val isNumber = bound.toDoubleOrNull() != null
                        link += if (isNumber) " AND CAST(d.value AS REAL) $test ?" else " AND d.value LIKE ?"
                        args.add(if (isNumber) bound else "%$bound%")
                    }
                    where.add("EXISTS ($link)")
                }
            }
            // Compares against the server value of the parametric type.
            if (parametricInformation.isPresent) {
                where.add("f.parametric_type = ?")
                args.add(parametricInformation.get().type.serverValue())
            }
            // A NULL `is_room` counts as not a room, so those furnitures are kept.
            if (roomRule == FurnitureData.RoomRule.EXCLUDE_ROOMS) where.add("IFNULL(f.is_room, 0) = 0")
            // The sorting value is written into `ORDER BY` as a column name, and `_id` breaks ties
            // so the order is stable. Every furniture query here uses the shared column list and
            // types.
            return query(
                "SELECT $FURNITURE_COLUMNS FROM furnitures f" +
                    (if (where.isEmpty()) "" else where.joinToString(" AND ", " WHERE ")) +
                    " ORDER BY f.${sorting.value()}, f._id",
                args, *FURNITURE_TYPES
            )
        }

        // Furnitures with no dressing configuration row.
        override fun furnituresWithoutDefaultThemes(): DataResult = query(
            "SELECT $FURNITURE_COLUMNS FROM furnitures f WHERE NOT EXISTS" +
                " (SELECT 1 FROM dressing_configurations d WHERE d.furniture_id = f._id) ORDER BY f._id",
            listOf(), *FURNITURE_TYPES
        )

        // Furnitures with no matching row; with `fromDressing`, only those that also have a
        // dressing configuration.
        override fun furnituresWithoutEcolixMatching(fromDressing: Boolean): DataResult = query(
            "SELECT $FURNITURE_COLUMNS FROM furnitures f WHERE NOT EXISTS" +
                " (SELECT 1 FROM ecolix_configuration_matching e WHERE e.furniture_id = f._id)" +
                (if (fromDressing) " AND EXISTS (SELECT 1 FROM dressing_configurations d WHERE d.furniture_id = f._id)" else "") +
                " ORDER BY f._id",
            listOf(), *FURNITURE_TYPES
        )

        // Furnitures with no structure id, or with an id that no structure row has.
        override fun furnituresWithoutStructures(): DataResult = query(
            "SELECT $FURNITURE_COLUMNS FROM furnitures f WHERE f.structure_id IS NULL" +
                " OR f.structure_id NOT IN (SELECT _id FROM structures) ORDER BY f._id",
            listOf(), *FURNITURE_TYPES
        )

        // One row with two booleans: whether any furniture has a non-empty reference, and whether
        // any has a non-empty description.
        override fun searchFieldExistence(): DataResult = query(
            "SELECT EXISTS (SELECT 1 FROM furnitures WHERE IFNULL(reference, '') != '')," +
                " EXISTS (SELECT 1 FROM furnitures WHERE IFNULL(description, '') != '')",
            listOf(), BOOL, BOOL
        )

        // Deletes a furniture only when neither its category nor its collection exists. A NULL id
        // becomes -1, which counts as not found unless a row has `_id` -1.
        override fun deleteUnusedFurnitures() {
            db().delete(
                "furnitures",
                "IFNULL(category_id, -1) NOT IN (SELECT _id FROM categories)" +
                    " AND IFNULL(collection_id, -1) NOT IN (SELECT _id FROM collections)",
                null
            )
        }

        // `ANALYZE` refreshes SQLite's statistics on the furnitures table for the query planner.
        override fun prepareSearch() {
            db().execSQL("ANALYZE furnitures")
        }
    }

    /**
     * Collections by id, in id order.
     */
    private val collections = object : CollectionProvider {
        override fun resultFor(collectionIds: Collection<Long>): DataResult = query(
            "SELECT _id, name, reference, catalog_id FROM collections WHERE _id IN (${placeholders(collectionIds.size)}) ORDER BY _id",
            collectionIds.toList(), LONG, STRING, STRING, LONG
        )

        // The `IS NOT NULL` matters: if the subquery returned any NULL, `NOT IN` would evaluate to
        // NULL for every row and nothing would be deleted.
        override fun deleteUnusedCollections() {
            db().delete("collections", "_id NOT IN (SELECT collection_id FROM furnitures WHERE collection_id IS NOT NULL)", null)
        }
    }

    /**
     * Always at most one row, since it selects by `_id`.
     */
    private val structures = object : StructureProvider {
        override fun resultFor(structureId: Long): DataResult = query(
            "SELECT _id, name, price, catalog_id, reference, surface, shade_opacity_style, shade_rotation_style, is_room," +
                " support, transformations, is_shelf, needs_shelf FROM structures WHERE _id = ?",
            listOf(structureId), LONG, STRING, DECIMAL, INT, STRING, DECIMAL, STRING, STRING, BOOL, INT, INT, BOOL, BOOL
        )

        // Same `NOT IN` reasoning as for collections: NULL structure ids are left out of the
        // subquery.
        override fun deleteUnusedStructures() {
            db().delete("structures", "_id NOT IN (SELECT structure_id FROM furnitures WHERE structure_id IS NOT NULL)", null)
        }
    }

    /**
     * Options of the given items, grouped by item, then in id order; 17 columns ending with price,
     * ecotax and name.
     */
    private val options = object : OptionProvider {
        override fun resultsFor(optionItemIds: Collection<Long>): DataResult = query(
            "SELECT _id, option_item_id, variant_reference, shade_references, string_1, string_2, string_3, string_4," +
                " string_5, number_1, number_2, number_3, number_4, number_5, price, ecotax, name FROM options" +
                " WHERE option_item_id IN (${placeholders(optionItemIds.size)}) ORDER BY option_item_id, _id",
            optionItemIds.toList(),
            LONG, LONG, STRING, STRING, STRING, STRING, STRING, STRING, STRING, DOUBLE, DOUBLE, DOUBLE, DOUBLE, DOUBLE, DECIMAL, DECIMAL, STRING
        )
    }

    /**
     * Arguments go in the order of the "?" marks: first the link type, then every reference, then
     * every category string.
     */
    private val optionItems = object : OptionItemProvider {
        /** Option items of a link type matching the references or the category strings: 0 id, 1 reference, 2 categories, 3 furniture reference. */
        override fun resultsFor(
            linkType: OptionItemData.OptionLinkType,
            references: Collection<String>,
            categories: Collection<String>
        ): DataResult = query(
            "SELECT _id, item_reference, categories, furniture_reference FROM option_items WHERE link_type = ?" +
                " AND (item_reference IN (${placeholders(references.size)}) OR categories IN (${placeholders(categories.size)}))" +
                " ORDER BY _id",
            listOf<Any>(linkType.dbValue()) + references + categories, LONG, STRING, STRING, STRING
        )
    }

    /** Overrides of a table for objects of a type: 0 object id, 1 target id, 2 name, 3 guidance. */
    private fun overrides(table: SyncTables.Table, objectType: String, objectIds: Set<Long>): DataResult = query(
        "SELECT object_id, target_id, name, guidance FROM ${table.tableName} WHERE object_type = ?" +
            " AND object_id IN (${placeholders(objectIds.size)}) ORDER BY _id",
        listOf<Any>(objectType) + objectIds, LONG, LONG, STRING, STRING
    )

    /**
     * The location and zone providers share `overrides` and differ only in the table they read.
     */
    private val locationOverrides = object : LocationOverrideProvider {
        override fun databaseResultFor(targetType: String, targetIds: Set<Long>): DataResult =
            overrides(SyncTables.Table.LOCATION_OVERRIDES, targetType, targetIds)
    }

    private val zoneOverrides = object : ZoneOverrideProvider {
        override fun databaseResultFor(targetType: String, targetIds: Set<Long>): DataResult =
            overrides(SyncTables.Table.ZONE_OVERRIDES, targetType, targetIds)
    }

    /** Objects of a table linked to categories, with the linking category in the last column. */
    private fun linkedToCategories(
        table: String, linkTable: String, linkColumn: String, id: Optional<Long>,
        categoryIds: Optional<Set<Long>>, sorting: SortingOrder
    ): DataResult {
        // The `LEFT JOIN` keeps objects with no category link, giving them a NULL last column
        // unless `categoryIds` filters them out. An object in several categories comes back once
        // per link.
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

    /**
     * Accessory ids of one furniture.
     */
    private val accessories = object : AccessoryProvider {
        override fun accessoriesForFurniture(furnitureId: Long): DataResult =
            query("SELECT _id FROM accessories WHERE furniture_id = ?", listOf(furnitureId), LONG)

        override fun findAccessories(
            accessoryId: Optional<Long>,
            configuration: Configuration,
            location: Optional<PartInstance.PartLocation>,
            compatibility: Optional<PartInstance.PartCompatibility>,
            linkId: Optional<Long>,
            onlyDefaults: Boolean,
            useNewSystem: Boolean,
            sorting: SortingOrder
        ): DataResult {
            // Clauses are built first; the arguments of the SELECT list are put in front of them
            // further down.
            val where = ArrayList<String>()
            val args = ArrayList<Any>()
            if (accessoryId.isPresent) {
                where.add("a._id = ?")
                args.add(accessoryId.get())
            }
            // Both this filter and the previous one compare `a._id`, so two different ids give no
            // rows.
            if (linkId.isPresent) {
                where.add("a._id = ?")
                args.add(linkId.get())
            }
            val assemblyId = configuration.furniture().assemblyId()
            // The assembly tables are used only when `useNewSystem` is set and a compatibility is
            // given; otherwise accessories are tied directly to the furniture id. Either branch
            // adds a clause, so the WHERE list is never empty.
            if (useNewSystem && compatibility.isPresent) {
                // The new system reads the accessories of the furniture's assembly that fit the location.
                where.add("a._id IN (SELECT accessory_id FROM assembly_links WHERE assembly_id = ?)")
                args.add(compatibility.get().containerId)
                where.add("a._id IN (SELECT accessory_id FROM assembly_location_links WHERE location_id = ?)")
                args.add(compatibility.get().targetId)
            } else {
                where.add("a.furniture_id = ?")
                args.add(configuration.furniture().id())
            }
            if (onlyDefaults) {
                // The accessories put by default are those of the assembly's themes.
                where.add(
                    "a._id IN (SELECT l.accessory_id FROM assembly_theme_links l JOIN assembly_configurations c" +
                        " ON c.theme_id = l.theme_id WHERE c.assembly_id = ?)"
                )
                // A furniture with no assembly binds -1.
                args.add(assemblyId.or(-1L))
            }
            // With no compatibility the target is 0, and with no location the parent is -1; these
            // are echoed back as columns 26 and 27.
            val targetId = if (compatibility.isPresent) compatibility.get().targetId else 0L
            val parentId = if (location.isPresent) location.get().parentId else -1L
            // These values belong to "?" marks in the SELECT list, which come before every WHERE
            // "?". Adding the target at 0 and then the parent at 0 gives [parent, target, ...where
            // arguments].
            args.add(0, targetId)
            args.add(0, parentId)
            // The anchors of the location asked for, where the accessory goes.
            if (location.isPresent) args.add(2, PartInstance.PartTarget.asString(location.get().targets))
            // The NULL and 0 columns pad the result to a 28-column layout, and the type list
            // matches it column by column. Column 26 is the parent, 27 the target and 28 the
            // targets string.
            return query(
                "SELECT a._id, a.name, NULL, NULL, a.price, NULL, a.catalog_id, a.reference, a.reference, NULL, NULL, NULL, 0," +
                    " NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, a.position, 0, NULL, CAST(? AS INTEGER)," +
                    " CAST(? AS INTEGER), ${if (location.isPresent) "?" else "NULL"} FROM accessories a" + where.joinToString(" AND ", " WHERE ") +
                    " ORDER BY a.${sorting.value()}, a._id",
                args, LONG, STRING, STRING, STRING, DECIMAL, DECIMAL, LONG, STRING, STRING, DECIMAL, STRING, STRING, BOOL,
                DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, LONG, BOOL, STRING, LONG,
                LONG, STRING
            )
        }

        // True when the accessory is linked to the location of the part's compatibility target.
        override fun availabilityFor(accessoryId: Long, partInstance: PartInstance): DataResult = query(
            "SELECT EXISTS (SELECT 1 FROM assembly_location_links WHERE location_id = ? AND accessory_id = ?)",
            listOf(partInstance.compatibility().targetId, accessoryId), BOOL
        )
    }

    /**
     * Reads predefined projects through `linkedToCategories` with no id filter, so the same row
     * rules apply.
     */
    private val predefinedProjects = object : PredefinedProjectProvider {
        override fun resultsFor(categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult =
            linkedToCategories("predefined_projects", "category_predefinedproject_links", "predefined_project_id", Optional.absent(), categoryIds, sorting)
    }

    /**
     * Builds the same way as `linkedToCategories`, but with its own join table and the image and
     * pose columns.
     */
    private val serverCaptures = object : ServerCaptureProvider {
        // Columns: id, catalog, name, position, linked category, photo url, camera pose.
        override fun resultsFor(serverCaptureId: Optional<Long>, categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult {
            val args = ArrayList<Any>()
            val where = ArrayList<String>()
            if (serverCaptureId.isPresent) {
                where.add("t._id = ?")
                args.add(serverCaptureId.get())
            }
            if (categoryIds.isPresent) {
                where.add("l.category_id IN (${placeholders(categoryIds.get().size)})")
                args.addAll(categoryIds.get())
            }
            return query(
                "SELECT t._id, t.catalog_id, t.name, t.position, l.category_id, t.image, t.pose_data FROM server_captures t" +
                    " LEFT JOIN category_capture_links l ON l.capture_id = t._id" +
                    (if (where.isEmpty()) "" else where.joinToString(" AND ", " WHERE ")) +
                    " ORDER BY t.${sorting.value()}, t._id",
                args, LONG, LONG, STRING, LONG, LONG, STRING, STRING
            )
        }
    }

    /**
     * Only the user-info row with the lowest id.
     */
    private val userInfos = object : UserInfoProvider {
        override fun result(): DataResult = query("SELECT _id, name, email FROM user_infos ORDER BY _id LIMIT 1", listOf(), LONG, STRING, STRING)
    }

    /**
     * Each getter returns the same instance on every call.
     */
    override fun versionProvider(): VersionProvider = version

    override fun catalogProvider(): CatalogProvider = catalogs

    override fun categoryProvider(): CategoryProvider = categories

    override fun furnitureProvider(): FurnitureProvider = furnitures

    override fun collectionProvider(): CollectionProvider = collections

    override fun structureProvider(): StructureProvider = structures

    override fun accessoryProvider(): AccessoryProvider = accessories

    override fun optionProvider(): OptionProvider = options

    override fun optionItemProvider(): OptionItemProvider = optionItems

    override fun predefinedProjectProvider(): PredefinedProjectProvider = predefinedProjects

    override fun serverCaptureProvider(): ServerCaptureProvider = serverCaptures

    override fun userInfoProvider(): UserInfoProvider = userInfos

    override fun locationOverrideProvider(): LocationOverrideProvider = locationOverrides

    override fun zoneOverrideProvider(): ZoneOverrideProvider = zoneOverrides

    /**
     * The update has no WHERE clause, so every row of the sync state table is marked; `true` is
     * stored as 1.
     */
    override fun commit() {
        val values = ContentValues()
        values.put("post_processed", true)
        db().update(SYNC_STATE, values, null, null)
    }

    /**
     * Names shared by the queries above.
     */
    companion object {
        /** One-row table holding where the last sync stands. */
        const val SYNC_STATE = "sync_state"

        /**
         * These subqueries refer to the outer alias "c", so they only work in queries whose
         * categories table is aliased "c".
         */
        private const val HAS_FURNITURES = "EXISTS (SELECT 1 FROM furnitures f WHERE f.category_id = c._id)"
        private const val HAS_CAPTURES = "EXISTS (SELECT 1 FROM category_capture_links l WHERE l.category_id = c._id)"
        private const val HAS_PREDEFINED_PROJECTS =
            "EXISTS (SELECT 1 FROM category_predefinedproject_links l WHERE l.category_id = c._id)"

        /**
         * Furniture rows: 0 id, 1 name, 2 reference, 3 description, 4 category id, 5 collection id,
         * 6 catalog id, 7 structure id, 8 position, 9 price, 10 is room, 11 parametric type,
         * 12 is displayable, 13 dressing id, then the datasheet fields: 14 x, 15 y, 16 z, 17 diameter,
         * 18 volume, 19 weight, 20 max load, 21 symbols, 22 size, 23 colors, 24 materials, 25 parcel count, 26 assembly id.
         */
        private const val FURNITURE_COLUMNS = "f._id, f.name, f.reference, f.description, f.category_id, f.collection_id," +
            " f.catalog_id, f.structure_id, f.position, f.price, IFNULL(f.is_room, 0), f.parametric_type, IFNULL(f.is_displayable, 1), f.dressing_id," +
            " f.x, f.y, f.z, f.diameter, f.volume, f.weight, f.max_load, f.symbols, f.size, f.colors, f.materials, f.parcel_count, f.assembly_id, f.url"
        /**
         * Must keep the length and order of `FURNITURE_COLUMNS`: 28 entries, the last being
         * `f.url`, read as STRING.
         */
        private val FURNITURE_TYPES = arrayOf(
            LONG, STRING, STRING, STRING, LONG, LONG, LONG, LONG, LONG, DECIMAL, BOOL, STRING, BOOL, LONG,
            DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, DECIMAL, STRING, STRING, STRING, STRING, INT, LONG, STRING
        )
    }
}
