/*
 * Writes the environment's type code, then a payload chosen by that type. A 3D room delegates its
 * configuration to ConfigurationWriter with the shared IdGenerator. A server capture writes only
 * the capture's id, and NONE adds nothing.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class EnvironmentWriter(private val configurationIds: IdGenerator) : Action2<TalrerelJsonWriter, EnvironmentManager> {
    override fun call(
        talrerelJsonWriter: TalrerelJsonWriter,
        environment: EnvironmentManager,
    ) {
        talrerelJsonWriter.write("environment_type", environment.type().dbValue())
        // Any other type throws IllegalArgumentException, by which point environment_type has
        // already been written.
        when (environment.type()) {
            EnvironmentType.NONE -> Unit
            // Passing configurationIds on keeps the room's configuration id in the same sequence
            // as other writers that share this generator.
            EnvironmentType.ROOM_3D ->
                talrerelJsonWriter.write(
                    "room",
                    environment.room().configuration(),
                    ConfigurationWriter(configurationIds),
                )
            EnvironmentType.SERVER_CAPTURE ->
                talrerelJsonWriter.write(
                    "server_capture",
                    environment.serverCaptures().capture().get().id(),
                )
            else -> throw IllegalArgumentException("Unsupported environment type : " + environment.type())
        }
    }
}
