/*
 * Passes a failed command's exception to configuratorModel.handleFailure along with the captured
 * instance id, parts and optional source; in the code shown it acts exactly like
 * LoadFailureListener and differs only in type.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal class RetryFailureListener(
    private val configuratorModel: ConfiguratorModel,
    private val instanceId: Long,
    private val parts: List<FurniturePart>,
    private val source: Optional<PartChooserItem>
) : CommandService.CommandFailureListener {
    override fun onFailed(throwable: Exception) {
        configuratorModel.handleFailure(throwable, instanceId, parts, source)
    }
}
