package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.controller.exceptions.NoModelException
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent

/**
 * Finds the model documents of configurations in the catalogue cache: the documents of file type
 * "model" attached to each configuration's structure, and to its accessories.
 */
internal object ConfigurationModels {
    private const val MODEL_FILE_TYPE = "model"
    private const val STRUCTURE_FILEABLE_TYPE = "structure"

    /**
     * @throws NoModelException when a configuration has no structure or its structure has no
     * model, with the app's message for it.
     */
    fun prepare(configurations: List<Configuration>): Prepared3dData {
        val root = DiffSync.instance().documentsDirectory()
        val models = ArrayList<Prepared3dData.ModelLoad>()
        for (configuration in configurations) {
            val documents = if (configuration.structure() != null) modelDocumentsOf(STRUCTURE_FILEABLE_TYPE, configuration.structure().id()) else emptyList()
            if (documents.isEmpty()) {
                throw NoModelException(Model.instance().text(Strings.ERROR_NO_MODEL))
            }
            // The first model (by position) is the structure's; the structure anchor shows it.
            val document = documents[0]
            models.add(Prepared3dData.ModelLoad(configuration, SceneContent.STRUCTURE_ANCHOR, document, document.file(root)))
        }
        return Prepared3dData(models)
    }

    /**
     * @return the models of the configuration's parts that have one (accessories; shades are
     * drawn on their parent's model), each shown at the anchor of its part's first target
     */
    fun prepareParts(configuration: Configuration, parts: List<FurniturePart>): Prepared3dData {
        val root = DiffSync.instance().documentsDirectory()
        val models = ArrayList<Prepared3dData.ModelLoad>()
        for (part in parts) {
            if (part.partType() != ModelType.accessory) continue
            val document = modelDocumentsOf(part.partType().name, part.id()).firstOrNull() ?: continue
            val anchor = part.relationship().location().firstTargetAsAnchor().targetFor3D()
            models.add(Prepared3dData.ModelLoad(configuration, anchor, document, document.file(root)))
        }
        return Prepared3dData(models)
    }

    /** @return the catalogue cache's document at that url, absent when the cache has none */
    fun documentAt(url: String): FileDownloader.Document? =
        Database.instance()!!.cacheDb().rawQuery(
            "SELECT _id, url, size, directory FROM ${SyncTables.Table.DOCUMENTS.tableName} WHERE url = ? LIMIT 1",
            arrayOf(url),
        ).use {
            if (it.moveToNext()) {
                FileDownloader.Document(it.getLong(0), it.getString(1), if (it.isNull(2)) 0L else it.getLong(2), if (it.isNull(3)) "" else it.getString(3))
            } else {
                null
            }
        }

    private fun modelDocumentsOf(fileableType: String, fileableId: Long): List<FileDownloader.Document> =
        Database.instance()!!.cacheDb().rawQuery(
            "SELECT _id, url, size, directory FROM ${SyncTables.Table.DOCUMENTS.tableName}" +
                " WHERE fileable_type = ? AND fileable_id = ? AND file_type = ? ORDER BY position",
            arrayOf(fileableType, fileableId.toString(), MODEL_FILE_TYPE),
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
