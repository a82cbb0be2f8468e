/*
 * Removes a batch of furniture parts from the 3D scene for a removal request, and keeps the
 * drawing editor presenter updated along the way. Only accessory parts are sent to CommandService,
 * and only while it is ready. Each such part leaves the model once its scene removal is done.
 * Other parts are reported as errors unless the request is silent.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.collect.Lists
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.controller.utils.models.RemovalContext
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal class PartsRemovalAction(private val mModel: ConfiguratorModel, val request: RemovalContext, val mPartsRemoved: HashSet<FurniturePart>) : (List<FurniturePart>) -> Unit {
    override operator fun invoke(partsToRemove: List<FurniturePart>) {
        // Without a controller nothing happens, and the parts are not even recorded as removed.
        if (!mModel.isControllerPresent)
            return

        // Marks cache unloading as finished for the request's own part before the per-part work
        // starts. request.part must be non-null here.
        mModel.controller!!.drawingEditorPresenter.updateState(DrawingEditorPresenter.LoadingReason.FINISH_CACHE_UNLOADING, request.configuration, request.part!!, request.project)

        // Every requested part is added to the shared removed set, including parts that are later
        // reported as invalid.
        mPartsRemoved.addAll(partsToRemove)
        mModel.state = ConfiguratorModel.LoadingState.LOADING_PART_DATA

        partsToRemove.forEach { part ->
            var removeError = true

            // A part with no type, or with a type other than accessory, keeps removeError true and
            // reaches the report below.
            part.partType()?.let { type ->
                when (type) {
                    ModelType.accessory -> {
                        val partLocation = part.relationship().location()

                        if (CommandService.isReady()) {
                            // The presenter is told about each part just before its scene removal
                            // is issued.
                            mModel.controller!!.drawingEditorPresenter.updateState(DrawingEditorPresenter.LoadingReason.WILL_REMOVE_FROM_3D, request.configuration, part, request.project)

                            // Removal is asynchronous. The model drops the part only in onDone, so
                            // the scene change always comes before the model change. A failure
                            // goes to handleRemovalError as a one-part list.
                            CommandService.removeFromScene(partLocation.firstTargetAsAnchor().targetFor3D(), request.configuration.instanceId(), partLocation.parentId, false, object : CommandService.ModeSwitchDoneListener {
                                override fun onDone() {
                                    mModel.removePart(request.configuration.instanceId(), part, request.project)
                                }
                            }, CommandService.CommandFailureListener { ex -> mModel.handleRemovalError(ex, request.configuration.instanceId(), Lists.newArrayList(part), request.project, request.isSilent) })

                            // The error is cleared once the command is issued, even though the
                            // removal itself may still fail later.
                            removeError = false
                        }
                    }
                    else -> {
                    }
                }
            }

            // Parts that could not be removed from the 3D scene are reported
            if (removeError && !request.isSilent) {
                // The report uses the presenter's current project rather than request.project.
                Controller.get().report(
                        ErrorConverter
                                .fromThrowable(IllegalArgumentException("ConfiguratorModel.removeParts() called with invalid part"))
                                .withProject(mModel.controller!!.drawingEditorPresenter.project)
                                .withParts(Lists.newArrayList(part))
                                .report)
            }
        }
    }
}
