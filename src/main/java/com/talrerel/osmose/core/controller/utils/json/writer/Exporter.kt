/*
 * Produces the export JSON for one project: a version marker, then the project through
 * ProjectWriter, returning the finished text.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class Exporter internal constructor(private val project: Project) {
    companion object {
        fun toJson(exporter: Exporter): String {
            val writer = TalrerelJsonWriter.create()
            // A new generator is created for each call, so each export draws its ids from its own
            // sequence.
            val idGenerator = IdGenerator()
            writer.write("project_export_version", 1)
            writer.write("project", exporter.project, ProjectWriter(idGenerator))
            return writer.end()
        }
    }
}
