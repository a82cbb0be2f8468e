/*
 * Writes a Shade as JSON: the inherited PartWriter call emits the common fields, then material ids
 * and the opaque and rotated flags are added, while the two overrides supply "shade_id" and
 * "zone_id".
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone

/** Shade writer  */
public class ShadeWriter : PartWriter<Shade>() {
    
    override fun call(writer: TalrerelJsonWriter, part: Shade) {
        writeShadeAttributes(writer, part)
    }
    
    private fun writeShadeAttributes(writer: TalrerelJsonWriter, part: Shade) {
        // Base fields are written first, so they precede the shade-specific keys.
        super.call(writer, part)
        writer.put("material_ids", Zone.materialIdsToString(part.relationship().location().targetsFor3D))
        // Both flags below come from this single state lookup, keyed by the location's parent id.
        val state = part.configuration().instanceState(part.relationship().location().parentId)
        writer.put("opaque", state.isOpaque)
        writer.put("rotated", state.isRotated)
    }
    
    override fun partIdAttributeName(): String = "shade_id"
    
    override fun partTargetAttributeName(): String = "zone_id"
}
