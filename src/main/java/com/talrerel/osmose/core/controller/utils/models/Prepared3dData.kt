package com.talrerel.osmose.core.controller.utils.models

import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.io.File

/**
 * The 3D data of configurations about to be shown: the model documents each one loads into the
 * scene. The documents not downloaded yet are downloaded before anything is loaded.
 */
class Prepared3dData(val models: List<ModelLoad>) : FileDownloader.Downloadable {
    /** One model of a configuration, shown at an anchor (the structure's, or a part's location). */
    class ModelLoad(
        val configuration: Configuration,
        val anchor: String,
        val document: FileDownloader.Document,
        val file: File,
    )

    override fun pendingDocuments(): List<FileDownloader.Document> =
        models.filter { !it.file.exists() }.map { it.document }

    /** The models of the configuration, in load order. */
    fun modelsOf(configuration: Configuration): List<ModelLoad> =
        models.filter { it.configuration.instanceId() == configuration.instanceId() }
}
