/*
 * Writes a Project as JSON: its id, the last update date formatted by DateFormats, an optional
 * name, then its configurations and environment through nested writers, which both receive the
 * IdGenerator given to the constructor.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.runtime.Project

/** Project writer  */
public class ProjectWriter(private val configurationIds: IdGenerator) : Action2<TalrerelJsonWriter, Project> {
    
    override fun call(writer: TalrerelJsonWriter, project: Project) {
        writer.put("id", project.id())
        writer.put("date", DateFormats.format(project.lastUpdateDate))
        // An empty name produces no "name" key at all.
        if (project.name().isNotEmpty()) {
            writer.put("name", project.name())
        }
        // Only the map's values are written; its keys are not emitted.
        writer.put("configurations", project.configurations.values, ConfigurationWriter(configurationIds))
        writer.put("environment", project.environment(), EnvironmentWriter(configurationIds))
    }
}
