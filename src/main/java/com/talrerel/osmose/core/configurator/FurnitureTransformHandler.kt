/*
 * Applies furniture transformations from the scene to the drawing editor. A negative furnitureId
 * means the map is keyed by configuration: each entry is moved in the project or kept pending, and
 * changed configurations go to the updater in one call. A non-negative furnitureId sends the whole
 * converted map to applyTransformations for that piece of furniture.
 */
package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.utils.DrawingConverter
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent
import io.reactivex.functions.Consumer

import java.util.ArrayList

internal class FurnitureTransformHandler(
    private val subscriber: TransformationStatusSubscriber
) : Consumer<Any?> {
    override fun accept(transform: Any?) {
        val furnitureTransform: SceneContent.FurnitureTransform = transform as SceneContent.FurnitureTransform
        val controller = subscriber.controller
        if (furnitureTransform.furnitureId < 0L) {
            val drawing = controller.drawingEditorPresenter
            val updatesMap = DrawingConverter
                .convert(furnitureTransform.transformationsMap)
            // Read once before the loop, so every entry of this event takes the same path.
            val isUpdatingConfigurationsModel = controller.configuratorModel.operations.isOperationInProgress()
            val updatedConfigurations = ArrayList<Configuration>()
            for ((key, value) in updatesMap) {
                // Moves are kept pending while a configurator operation is in progress
                val update: Optional<Pair<Configuration, Boolean>> =
                    if (isUpdatingConfigurationsModel) Optional.absent() else drawing.displayed.project.moveConfiguration(
                        key,
                        value
                    )
                // An absent result, whether from a running operation or from moveConfiguration,
                // stores the latest transform for that key and overwrites any older pending one.
                if (!update.isPresent) drawing.pendingTransformations[key] = value else {
                    // Only moves flagged as changed for configurations with a non-negative id are
                    // collected, so a moved configuration with id -1 is not sent to the updater.
                    if (update.get().second && update.get().first.id >= 0L) {
                        updatedConfigurations.add(update.get().first)
                    }
                }
            }
            // The updater is not called when nothing qualified.
            if (!updatedConfigurations.isEmpty()) {
                drawing.updater.update(
                    drawing.displayed.project,
                    false,
                    listOf(),
                    updatedConfigurations,
                    listOf(),
                    false
                )
            }
        } else {
            val drawing = controller.drawingEditorPresenter
            val furnitureId = furnitureTransform.furnitureId
            val transformations = DrawingConverter.convert(
                furnitureTransform.transformationsMap
            )
            drawing.applyTransformations(furnitureId, transformations)
        }
    }
}
