/*
 * Writes one configuration as JSON fields in a fixed order: a generated id, the creation date and
 * the transformations, then the optional furniture and parametric blocks, then the accessories and
 * shades. The IdGenerator comes from the caller, so every writer built on the same instance draws
 * ids from one shared sequence.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class ConfigurationWriter(private val configurationIds: IdGenerator) : Action2<TalrerelJsonWriter, Configuration> {
    override fun call(
        talrerelJsonWriter: TalrerelJsonWriter,
        configuration: Configuration,
    ) {
        // The post-increment writes the current value and then advances it. With nextId at 3, this
        // writes 3 and leaves 4 for the next configuration.
        talrerelJsonWriter.write("id", configurationIds.nextId++)
        talrerelJsonWriter.write("date", DateFormats.format(configuration.creationDate))
        talrerelJsonWriter.write(
            "furniture_transformations",
            configuration.transformations(),
            TransformationsWriter(),
        )
        // Without furniture, all three furniture keys are left out. Theme ids that are absent are
        // passed as null instead.
        if (configuration.hasFurniture()) {
            val furniture = configuration.furniture()
            talrerelJsonWriter.write("furniture_id", furniture.id())
            talrerelJsonWriter.write("dressing_theme_id", furniture.getDressingId().orNull())
            talrerelJsonWriter.write("assembly_theme_id", furniture.assemblyId().orNull())
        }
        // Parametric keys appear only when the information exists and the configuration is also
        // flagged as parametric. Either condition alone writes nothing.
        if (configuration.hasParametricInformation() && configuration.isParametric) {
            val information = configuration.parametricInformation()
            talrerelJsonWriter.write("param_type", information.type.serverValue())
            talrerelJsonWriter.write("param_count", information.doorPanelCount)
            talrerelJsonWriter.write("param_door_width", information.fixedIndividualDoorWidth)
            talrerelJsonWriter.write("param_depth", information.depth)
            talrerelJsonWriter.write("param_height", information.height)
            talrerelJsonWriter.write("param_width", information.width)
        }
        // Only the map values are serialized, so the map keys never reach the JSON. Shades follow
        // the same pattern with ShadeWriter.
        talrerelJsonWriter.write(
            "accessories",
            configuration.accessories().values,
            AccessoryWriter(),
        )
        talrerelJsonWriter.write(
            "shades",
            configuration.shades().values,
            ShadeWriter(),
        )
    }
}
