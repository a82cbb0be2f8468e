/*
 * Writes the JSON fields shared by all furniture parts: the relationship id, the parent id, the
 * part id and the compatibility target. Subclasses name the last two keys and call this first,
 * then append their own fields.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

abstract class PartWriter<T : FurniturePart> : Action2<TalrerelJsonWriter, T> {

    internal abstract fun partIdAttributeName(): String

    internal abstract fun partTargetAttributeName(): String

    override fun call(talrerelJsonWriter: TalrerelJsonWriter, part: T) {
        talrerelJsonWriter.write("relationship_id", part.relationship().id())
        talrerelJsonWriter.write("parent_id", part.relationship().location().parentId)
        talrerelJsonWriter.write(partIdAttributeName(), part.id())
        talrerelJsonWriter.write(partTargetAttributeName(), part.relationship().compatibility().targetId)
    }

}
