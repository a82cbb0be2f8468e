package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/**
 * Writes a project to a .proj file (the [Exporter]'s JSON) in the downloads folder, where the
 * project import looks for them.
 */
object ProjectExport {

    /** The file written: the project's name (the word "project" when it has none) with .proj. */
    @JvmStatic
    fun export(project: Project): File {
        val directory = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS))
        if (!directory.exists() && !directory.mkdirs()) {
            throw IllegalArgumentException("Could not create the export directory : $directory")
        }
        val name = project.name().ifEmpty { "project" }.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        val file = File(directory, "$name.proj")
        Model.files().writeStringToFile(file.absolutePath, Exporter.toJson(Exporter(project)))
        return file
    }
}
