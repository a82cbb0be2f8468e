/*
 * Serializes one accessory as JSON fields. PartWriter supplies the common part fields, using
 * accessory_id and location_id as the key names. The accessory then adds the anchor of its
 * location, the level and a nested transformations value.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class AccessoryWriter : PartWriter<Accessory>() {
    override fun partIdAttributeName(): String = "accessory_id"

    override fun partTargetAttributeName(): String = "location_id"

    override fun call(
        talrerelJsonWriter: TalrerelJsonWriter,
        part: Accessory,
    ) {
        writeAccessory(talrerelJsonWriter, part)
    }

    private fun writeAccessory(
        talrerelJsonWriter: TalrerelJsonWriter,
        part: Accessory,
    ) {
        // The base fields go first, so relationship_id, parent_id, accessory_id and location_id
        // come before the location keys.
        super.call(talrerelJsonWriter, part)
        // Both location keys are read from the first target anchor. A suffix that is absent is
        // passed as null.
        talrerelJsonWriter.write(
            "location_internal_id",
            part.relationship().location().firstTargetAsAnchor().targetForCompatibility(),
        )
        talrerelJsonWriter.write(
            "location_internal_id_suffix",
            part.relationship().location().firstTargetAsAnchor().suffix().orNull(),
        )
        talrerelJsonWriter.write("level", part.relationship().location().level)
        talrerelJsonWriter.write("accessory_transformation", part.transformations(), TransformationsWriter())
    }
}
