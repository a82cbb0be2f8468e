package com.talrerel.osmose.core.controller.utils.models

import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * The 3D data of configurations about to be shown: the model documents each one loads into the
 * scene. The documents not downloaded yet are downloaded before anything is loaded.
 */
class Prepared3dData @JvmOverloads constructor(
    val models: List<ModelLoad>,
    /** Documents downloaded with the models (textures, marker images...). */
    val extraDocuments: List<FileDownloader.Document> = emptyList(),
) : FileDownloader.Downloadable {
    /** One model of a configuration, shown at an anchor (the structure's, or a part's location). */
    class ModelLoad @JvmOverloads constructor(
        val configuration: Configuration,
        val anchor: String,
        val document: FileDownloader.Document,
        val file: File,
        /** The model as it is built (a parametric one with its dimensions), null for a plain file. */
        val model: Model3D<File>? = null,
    )

    override fun pendingDocuments(): List<FileDownloader.Document> =
        models.filter { !it.file.exists() }.map { it.document } +
            extraDocuments.filter { !it.file(DiffSync.instance().documentsDirectory()).exists() }

    /** The models of the configuration, in load order. */
    fun modelsOf(configuration: Configuration): List<ModelLoad> =
        models.filter { it.configuration.instanceId() == configuration.instanceId() }
}
