/*
 * Attaches documents from the cache's documents table to structures and accessories as TypedData.
 * fill groups the parts by fileable type and id, queries ids in chunks of 500, and narrows each
 * query to one kind of file through the filter and filterArgs, whose placeholders must stay in
 * step. The companion also resolves a predefined project's first document to a local file path.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.ModifiableItem
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.TypedData

/**
 * Gives parts (structures and accessories) the documents the catalogue server attaches to them
 * (table documents, by fileable type and id) as typed datas. Each instance reads one kind of
 * document: the 3D and parametric models, the photos, or the others.
 */
class PartDocumentData internal constructor(private val kind: Kind) {
    /**
     * The kind picks both the SQL filter and its arguments.
     */
    enum class Kind { MODELS, PICTURES, OTHERS }

    /**
     * The catalog is ignored; this overload behaves exactly like fill(parts).
     */
    fun fill(parts: Collection<ModifiableItem>, associatedCatalog: Catalog) = fill(parts)

    fun fill(parts: Collection<ModifiableItem>) {
        // With no cache database open, the parts are left unchanged.
        val db = Database.instance()?.cacheDb() ?: return
        for ((fileableType, ofType) in parts.groupBy { fileableTypeOf(it) }) {
            // Parts that are neither Structure nor Accessory get the null type and are skipped.
            if (fileableType == null) continue
            // Grouping by id lets several parts with the same id each receive every matching
            // document.
            val byId = ofType.groupBy { idOf(it) }
            for (ids in byId.keys.chunked(CHUNK)) {
                // Arguments bind the type first, then the ids, then the filter values. For
                // example, MODELS on structures 4 and 9 binds ["structure", "4", "9", "model",
                // "param"].
                db.rawQuery(
                    "SELECT _id, url, file_type, fileable_id FROM documents WHERE fileable_type = ?" +
                        " AND fileable_id IN (${ids.joinToString(",") { "?" }})$filter ORDER BY position, _id",
                    (listOf(fileableType) + ids.map { it.toString() } + filterArgs).toTypedArray()
                ).use {
                    while (it.moveToNext()) {
                        // One TypedData instance is shared by all parts with that id.
                        val typedData = TypedData(Document(it.getLong(0).toString(), it.getString(1), it.getString(2)))
                        byId[it.getLong(3)]?.forEach { part -> part.addTypedData(typedData) }
                    }
                }
            }
        }
    }

    private val filter: String
        get() = when (kind) {
            Kind.MODELS -> " AND file_type IN (?, ?)"
            Kind.PICTURES -> " AND file_type = ?"
            // IFNULL makes rows with a null file_type count as others; without it, NULL NOT IN
            // (...) would leave them out.
            Kind.OTHERS -> " AND IFNULL(file_type, '') NOT IN (?, ?, ?)"
        }

    private val filterArgs: List<String>
        get() = when (kind) {
            Kind.MODELS -> listOf(MODEL, PARAM)
            Kind.PICTURES -> listOf(PHOTO)
            Kind.OTHERS -> listOf(MODEL, PARAM, PHOTO)
        }

    private fun fileableTypeOf(part: ModifiableItem): String? = when (part) {
        is Structure -> "structure"
        is Accessory -> "accessory"
        else -> null
    }

    private fun idOf(part: ModifiableItem): Long = when (part) {
        is Structure -> part.id()
        is Accessory -> part.id()
        else -> 0L
    }

    companion object {
        private const val CHUNK = 500
        const val MODEL = "model"
        const val PARAM = "param"
        const val PHOTO = "photo"

        /**
         * The downloaded project file of a predefined project (its first document), empty when
         * the cache holds none.
         */
        @JvmStatic
        fun projectFileOf(predefinedProjectId: Long): String {
            // With no cache database open, the result is the empty string.
            val db = Database.instance()?.cacheDb() ?: return ""
            return db.rawQuery(
                "SELECT _id, url, size, directory FROM documents WHERE fileable_type = 'predefined_project'" +
                    " AND fileable_id = ? ORDER BY position, _id LIMIT 1",
                arrayOf(predefinedProjectId.toString())
            ).use {
                // No matching document gives the empty string. A null size is read as 0 and a null
                // directory as empty text, and the path is resolved under the sync's documents
                // directory.
                if (!it.moveToFirst()) ""
                else FileDownloader.Document(it.getLong(0), it.getString(1), if (it.isNull(2)) 0L else it.getLong(2),
                    if (it.isNull(3)) "" else it.getString(3)).file(DiffSync.instance().documentsDirectory()).path
            }
        }
    }
}
