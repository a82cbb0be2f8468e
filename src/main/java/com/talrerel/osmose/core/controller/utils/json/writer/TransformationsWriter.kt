/*
 * Writes Transformations as two JSON number arrays: "position" holds x, y, z and "rotation" holds
 * x, y, z, w.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.google.common.collect.Lists
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter
import com.talrerel.osmose.core.tools.geometry.Transformations

public class TransformationsWriter : Action2<TalrerelJsonWriter, Transformations> {
    
    override fun call(writer: TalrerelJsonWriter, transformations: Transformations) {
        // Each component is read through a separate position() call and placed into a new list.
        writer.put("position",
            Lists.newArrayList<Float>(transformations.position().x, transformations.position().y, transformations.position().z))
        // The rotation array always has four entries with w last, while position has three.
        writer.put("rotation", Lists.newArrayList<Float>(
            transformations.rotation().x, transformations.rotation().y,
            transformations.rotation().z, transformations.rotation().w))
    }
}
