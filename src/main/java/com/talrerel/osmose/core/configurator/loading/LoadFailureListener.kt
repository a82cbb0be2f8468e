/*
 * Routes a command failure back into the configurator model, handing handleFailure the exception
 * together with the instance id, parts and optional source captured at construction, so the model
 * knows which load failed.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal class LoadFailureListener(
    private val configuratorModel: ConfiguratorModel,
    private val instanceId: Long,
    private val parts: List<FurniturePart>,
    private val source: Optional<PartChooserItem>
) : CommandService.CommandFailureListener {
    override fun onFailed(throwable: Exception) {
        configuratorModel.handleFailure(throwable, instanceId, parts, source)
    }
}
