package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.database.providers.cache.SqlCacheProvider
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import org.json.JSONObject
import java.math.BigDecimal

/**
 * Tells what the cache database holds for a download mode.
 */
class ParametricModelProvider private constructor() {

    /**
     * Where a download stands: [NavigationState.EMPTY] until the API stage has stored the version,
     * then [NavigationState.FILES_TO_DOWNLOAD] while files the mode needs are neither downloaded
     * nor ignored, then [NavigationState.NEEDS_POST_PROCESS] until the post-processing has been
     * committed, then [NavigationState.OK]. With [apiOnly], only the API stage is looked at.
     */
    fun downloadState(mode: DownloadMode, apiOnly: Boolean): NavigationState {
        val db = Database.instance()?.cacheDb() ?: return NavigationState.EMPTY
        val hasVersion = db.rawQuery("SELECT 1 FROM version LIMIT 1", null).use { it.moveToFirst() }
        if (!hasVersion) return NavigationState.EMPTY
        if (apiOnly) return NavigationState.OK
        // Photos are left out of the modes that do not ask for them.
        val photos = if (mode == DownloadMode.ALL || mode == DownloadMode.REQUIRED_WITH_PHOTOS) "" else " AND (file_type IS NULL OR file_type != ?)"
        val args = if (photos.isEmpty()) arrayOf() else arrayOf(PHOTO_FILE_TYPE)
        val filesMissing = db.rawQuery("SELECT 1 FROM documents WHERE downloaded = 0 AND ignored = 0$photos LIMIT 1", args)
            .use { it.moveToFirst() }
        if (filesMissing) return NavigationState.FILES_TO_DOWNLOAD
        val postProcessed = db.rawQuery("SELECT post_processed FROM ${SqlCacheProvider.SYNC_STATE} LIMIT 1", null)
            .use { it.moveToFirst() && it.getInt(0) != 0 }
        return if (postProcessed) NavigationState.OK else NavigationState.NEEDS_POST_PROCESS
    }

    /** The company [catalog] belongs to, null when the cache holds none. */
    fun companyOf(catalog: Catalog?): Company? {
        val db = Database.instance()?.cacheDb() ?: return null
        if (catalog == null) return null
        return db.rawQuery(
            "SELECT c._id, c.name, c.display_catalog_background, c.catalog_background FROM companies c" +
                " JOIN catalogs k ON k.company_id = c._id WHERE k._id = ?",
            arrayOf(catalog.id().toString())
        ).use {
            if (!it.moveToFirst()) null
            else Company(it.getLong(0), it.getString(1) ?: "", !it.isNull(2) && it.getInt(2) != 0,
                if (it.isNull(3)) null else Photo(it.getString(3), it.getString(3)))
        }
    }

    fun getCompany(catalog: Catalog?): Company? = companyOf(catalog)

    /**
     * The parametric sizes offered in [catalog] (its parametric_configuration, a JSON object whose
     * snake_case keys name the fields of [ParametricConfiguration]), null when it has none.
     */
    fun parametricModels(catalog: Catalog): ParametricConfiguration? {
        val db = Database.instance()?.cacheDb() ?: return null
        val json = db.rawQuery("SELECT parametric_configuration FROM catalogs WHERE _id = ?", arrayOf(catalog.id().toString()))
            .use { if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null } ?: return null
        val values = JSONObject(json)
        val configuration = ParametricConfiguration()
        for (field in ParametricConfiguration::class.java.fields) {
            if (field.type != BigDecimal::class.java) continue
            val key = field.name.replace(Regex("([A-Z])"), "_$1").lowercase()
            if (values.has(key)) field.set(configuration, BigDecimal(values.getString(key)))
        }
        return configuration
    }

    /** The photo shown for [category] (its own), null when it has none. */
    fun imageFor(category: Category): Photo? = category.photo().orNull()

    /** The photo shown for [catalog]: its first photo document, null when it has none. */
    fun imageFor(catalog: Catalog): Photo? {
        val db = Database.instance()?.cacheDb() ?: return null
        return db.rawQuery(
            "SELECT _id, url, position FROM documents WHERE fileable_type = 'catalog' AND fileable_id = ? AND file_type = ?" +
                " ORDER BY position LIMIT 1",
            arrayOf(catalog.id().toString(), PHOTO_FILE_TYPE)
        ).use { if (it.moveToFirst()) Photo(it.getLong(0), it.getString(1), it.getString(1), catalog.name(), it.getLong(2)) else null }
    }

    /** The server tags linked to the shade [shadeId], by name; empty when the cache holds none. */
    fun serverTagsOf(shadeId: Long): List<ServerTag> {
        val db = Database.instance()?.cacheDb() ?: return emptyList()
        return db.rawQuery(
            "SELECT t._id, t.name, t.category FROM tags t JOIN tag_links l ON l.tag_id = t._id" +
                " WHERE l.taggable_type = ? AND l.taggable_id = ? ORDER BY t.name, t._id",
            arrayOf(FieldableType.SHADE.dbValue, shadeId.toString())
        ).use {
            val tags = ArrayList<ServerTag>()
            while (it.moveToNext()) tags.add(ServerTag(it.getLong(0), it.getString(1) ?: "", it.getString(2)))
            tags
        }
    }

    companion object {
        private const val PHOTO_FILE_TYPE = "photo"
        private val instance = ParametricModelProvider()

        @JvmStatic
        fun instance(): ParametricModelProvider = instance

        @JvmStatic
        fun get(): ParametricModelProvider = instance

        @JvmStatic
        fun catalogModel(): ParametricModelProvider = instance
    }
}
