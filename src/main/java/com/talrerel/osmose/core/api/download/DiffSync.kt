package com.talrerel.osmose.core.api.download

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Optional
import com.talrerel.osmose.android.api.ApiClientProvider
import com.talrerel.osmose.core.controller.api.DownloadProgress
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.api.DownloadProgress.DownloadStep
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.providers.cache.SqlCacheProvider
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.utils.functions.Callback
import java.io.File

/**
 * Synchronises the cache database with the catalogue server, endpoint by endpoint: a full download
 * the first time, then only what changed since the stored version (diff and toRemove). The version
 * row is stored last, once every endpoint is in, so an interrupted sync is never taken for a
 * complete one.
 */
class DiffSync private constructor(
    private val context: Context,
    /** Back-end the catalogue comes from. */
    val apiMode: ApiMode,
) {
    /** Endpoints of a sync, in download order: the version first. */
    val endpoints: List<APIEndpoint> =
        listOf(APIEndpoint.VERSION) +
            APIEndpoint.values().filter { it != APIEndpoint.VERSION && SyncTables.Table.of(it) != null }

    /** Version the cache held when the running sync started, absent for a first download. */
    @Volatile
    var localVersion: Long? = null
        private set

    /** Version object the server answered with in the running sync, stored at its end. */
    @Volatile
    private var serverVersion: Map<String, Any?>? = null

    private fun cacheDb(): SQLiteDatabase = Database.instance()!!.cacheDb()

    /** Called when the version call of a sync has answered. */
    fun onServerVersion(version: Map<String, Any?>) {
        localVersion = storedVersion()
        serverVersion = version
    }

    /** Version stored in the cache, or null when the cache holds none. */
    fun storedVersion(): Long? =
        cacheDb().rawQuery("SELECT version FROM ${SyncTables.Table.VERSION.tableName} LIMIT 1", null).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }

    /** Ids of the objects of an endpoint held in the cache. */
    fun storedIds(table: SyncTables.Table): List<Long> =
        cacheDb().rawQuery("SELECT _id FROM ${table.tableName}", null).use {
            val ids = ArrayList<Long>(it.count)
            while (it.moveToNext()) ids.add(it.getLong(0))
            ids
        }

    /** Replaces every object of a table (full download of an endpoint). */
    fun replaceAll(table: SyncTables.Table, objects: List<Map<String, Any?>>) {
        val db = cacheDb()
        db.beginTransaction()
        try {
            db.delete(table.tableName, null, null)
            SyncTables.store(db, table, prepare(table, objects))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Stores changed objects over the ones held (diff of an endpoint). */
    fun storeChanges(table: SyncTables.Table, objects: List<Map<String, Any?>>) {
        SyncTables.store(cacheDb(), table, prepare(table, objects))
    }

    fun remove(table: SyncTables.Table, ids: List<Long>) {
        SyncTables.remove(cacheDb(), table, ids)
    }

    /** Documents arrive as not downloaded yet: the file stage fetches them. */
    private fun prepare(table: SyncTables.Table, objects: List<Map<String, Any?>>): List<Map<String, Any?>> =
        if (table != SyncTables.Table.DOCUMENTS) {
            objects
        } else {
            objects.map { it + mapOf("downloaded" to false, "ignored" to false) }
        }

    /**
     * Ends the API stage: the server version is stored, and the post-processing must run again
     * on what changed.
     */
    fun finishApiStage() {
        val version = serverVersion ?: throw IllegalStateException("No version received from the server")
        val db = cacheDb()
        db.beginTransaction()
        try {
            db.delete(SyncTables.Table.VERSION.tableName, null, null)
            SyncTables.store(db, SyncTables.Table.VERSION, listOf(version))
            db.execSQL("UPDATE ${SqlCacheProvider.SYNC_STATE} SET post_processed = 0")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        serverVersion = null
    }

    /** Directory the documents are downloaded to. */
    fun documentsDirectory(): File = File(context.filesDir, DirectoryType.CACHE.directoryName())

    /** The documents a download mode still needs, with their total size. */
    fun pendingDocuments(downloadMode: DownloadMode): List<FileDownloader.Document> {
        val withPhotos = downloadMode == DownloadMode.ALL || downloadMode == DownloadMode.REQUIRED_WITH_PHOTOS
        val filter = if (withPhotos) "" else " AND (file_type IS NULL OR file_type != ?)"
        val args = if (withPhotos) arrayOf() else arrayOf(PHOTO_FILE_TYPE)
        return cacheDb().rawQuery(
            "SELECT _id, url, size, directory FROM ${SyncTables.Table.DOCUMENTS.tableName}" +
                " WHERE downloaded = 0 AND ignored = 0$filter ORDER BY position",
            args,
        ).use {
            val documents = ArrayList<FileDownloader.Document>(it.count)
            while (it.moveToNext()) {
                documents.add(
                    FileDownloader.Document(
                        it.getLong(0),
                        it.getString(1),
                        if (it.isNull(2)) 0L else it.getLong(2),
                        if (it.isNull(3)) "" else it.getString(3),
                    ),
                )
            }
            documents
        }
    }

    /** Marks a document downloaded. */
    fun onDocumentDownloaded(document: FileDownloader.Document) {
        cacheDb().execSQL(
            "UPDATE ${SyncTables.Table.DOCUMENTS.tableName} SET downloaded = 1 WHERE _id = ?",
            arrayOf<Any>(document.id),
        )
    }

    private fun apiInfo(endpoint: APIEndpoint): ApiInfo {
        val name = serverName(endpoint)
        val basicCall = ApiCall.get(ApiClientProvider.apiUrl(name))
        return ApiInfo(
            name,
            endpoint,
            basicCall,
            ApiClientProvider.apiUrl("$name/diff"),
            ApiClientProvider.apiUrl("$name/to_remove"),
            false,
            mapOf(ApiType.TALREREL to listOf(basicCall)),
        )
    }

    companion object {
        private const val PHOTO_FILE_TYPE = "photo"

        /** Server names of the endpoints, as [APIEndpoint.from] reads them. */
        private val SERVER_NAMES: Map<APIEndpoint, String> =
            listOf(
                "accessories", "accessorization/assembly_configurations", "accessorization/assembly_links",
                "accessorization/locations", "accessorization/location_links", "accessorization/themes",
                "accessorization/theme_links", "captures", "catalogs", "catalog_lang_links", "categories",
                "category_capture_links", "category_predefined_project_links", "collections", "comments",
                "companies", "documents", "dressing_configurations", "dressing_links", "dynamic_fields",
                "ecolix/configuration_matchings", "ecolix/options", "furnitures", "furniture_variants",
                "furniture_variant_links", "homepages", "langs", "modelable_location_overrides", "options",
                "option_items", "point_of_informations", "photo_point_of_informations", "predefined_projects",
                "price_configurations", "price_configuration_links", "product_sheet_fields", "shades",
                "shade_categories", "shade_category_links", "structures", "tags", "tag_links", "themes",
                "theme_links", "trends", "user_infos", "version", "zones", "zone_links", "modelable_zone_overrides",
            ).associateBy { APIEndpoint.from(it)!! } +
                mapOf(
                    APIEndpoint.JSONS to "jsons",
                    APIEndpoint.TIME to "time",
                    APIEndpoint.SECURITY to "security/download_complete",
                    APIEndpoint.QUOTE_CONNECTOR to "quote_connector",
                )

        @Volatile
        private var instance: DiffSync? = null

        /** Binds the sync to the application; the application does it on creation. */
        @JvmStatic
        @Synchronized
        @JvmOverloads
        fun initialize(context: Context, apiMode: ApiMode = ApiMode.TALREREL): DiffSync =
            DiffSync(context.applicationContext ?: context, apiMode).also { instance = it }

        @JvmStatic
        fun instance(): DiffSync = instance ?: throw IllegalStateException("DiffSync is not initialized")

        @JvmStatic
        fun endpointsOf(sync: DiffSync): List<APIEndpoint> = sync.endpoints

        /** The server API: the running sync. */
        @JvmStatic
        fun api(): DiffSync = instance()

        /** The context requests are made in: the running sync. */
        @JvmStatic
        fun requestContext(): DiffSync = instance()

        @JvmStatic
        fun apiMode(sync: DiffSync): ApiMode = sync.apiMode

        @JvmStatic
        fun serverName(endpoint: APIEndpoint): String = SERVER_NAMES.getValue(endpoint)

        /** How the running sync reaches an endpoint. */
        @JvmStatic
        fun apiInfoFor(endpoint: APIEndpoint): ApiInfo = instance().apiInfo(endpoint)

        @JvmStatic
        fun forEndpoint(endpoint: APIEndpoint): ApiInfo = apiInfoFor(endpoint)

        /**
         * Progress (0 to 1000) of a download at the given step. Without [overwrite] the API stage
         * only tops up the cache and counts for less.
         */
        @JvmStatic
        fun computeProgress(downloadMode: DownloadMode, overwrite: Boolean, step: DownloadStep): Int {
            DownloadProgress.currentStep = step
            return when (step) {
                DownloadStep.API -> {
                    val endpoints = instance().endpoints
                    val index = step.nextEndpoint?.let { endpoints.indexOf(it) }?.coerceAtLeast(0) ?: 0
                    val part = if (overwrite || downloadMode == DownloadMode.ALL) DownloadProgress.API_PART else DownloadProgress.API_PART / 2
                    part * index / endpoints.size
                }
                DownloadStep.DOCUMENTS ->
                    DownloadProgress.documentsProgress(step.alreadyDownloadedDocuments, step.savedDocumentSize)
                DownloadStep.POST_PROCESS -> DownloadProgress.API_PART + DownloadProgress.DOCUMENTS_PART
            }
        }

        /**
         * The documents still to download for a mode: first is their total size in bytes, second
         * the download of them, which reports to [listener] and marks each one downloaded.
         */
        @JvmStatic
        fun filesToDownload(downloadMode: DownloadMode, listener: FileDownloadListener): Pair<Long, FileDownloader.DownloadJob> {
            val sync = instance()
            val documents = sync.pendingDocuments(downloadMode)
            val size = documents.sumOf { it.size }
            return Pair(size, FileDownloader.DownloadJob(sync, documents, listener))
        }

        /**
         * Deletes the cache of one endpoint, or the whole cache database when [api] is absent.
         * Once the cache holds a version, an endpoint's rows (and the version) stay: an update
         * fetches its diff again over them. Errors go to [onError].
         */
        @JvmStatic
        fun deleteCache(api: Optional<APIEndpoint>, onError: Callback<Any>) {
            try {
                val sync = instance()
                if (api.isPresent) {
                    val table = SyncTables.Table.of(api.get())
                    if (table != null && sync.storedVersion() == null) {
                        sync.cacheDb().delete(table.tableName, null, null)
                    }
                } else {
                    Database.deleteCache(sync.context)
                    sync.documentsDirectory().deleteRecursively()
                }
            } catch (e: Exception) {
                onError.call(e)
            }
        }
    }
}
