/*
 * Defers a part load: it captures an instance id, parts and an optional source, and each
 * invocation calls configuratorModel.loadParts with them, so invoking twice loads twice.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

internal class LoadAction(
    private val configuratorModel: ConfiguratorModel,
    private val instanceId: Long,
    private val parts: List<FurniturePart>,
    private val source: Optional<PartChooserItem>
) : () -> Unit {
    override fun invoke() {
        configuratorModel.loadParts(instanceId, parts, source)
    }
}
