/*
 * Handles finished drawings from the mask editor. It converts them to a mask, submits a save task
 * for the current base capture and refreshes the projects view. When 3D is enabled, it then either
 * switches to the capture's 3D mode or asks the engine to save the mask image. Without a base
 * capture it reports an error naming the environment type. Exceptions are reported as
 * mask-creation errors, and the processing status is finished on every exit, as
 * EditorResultsErrorHandler does for stream errors.
 */
package com.talrerel.osmose.core.configurator

import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.exceptions.MaskCreationException
import com.talrerel.osmose.core.controller.utils.DrawingConverter
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable.PROJECTS
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.services.capture.CaptureService
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor.DrawingResults
import io.reactivex.functions.Consumer

internal class EditorResultsConsumer(private val binding: EditorResultsBinding) : Consumer<DrawingResults> {
    override fun accept(drawingResults: DrawingResults) {
        val configurator = binding.configurator
        try {
            try {
                var hasMask = true
                // currentBaseCapture() returns an Optional; only a present capture can take a
                // mask, otherwise control falls through to the error report below.
                val optional = configurator.drawingEditorPresenter.controller.environmentProvider.environment().currentBaseCapture()
                if (optional.isPresent) {
                    val captureService = DataLayer.CaptureServiceFactory.get()
                    val capture = optional.get()
                    val mask = DrawingConverter.toMask(drawingResults)
                    // The old mask is read before the task is queued, so the save task receives
                    // both the previous and the new mask.
                    val previousMask = capture.mask()
                    try {
                        captureService.context.database.executor().execute(
                            CaptureService.SaveMaskTask(
                                captureService,
                                previousMask,
                                mask,
                                capture
                            )
                        )
                    } catch (e: Exception) {
                        // Drop the stored capture when its mask could not be saved
                        captureService.dataStore().delete(capture.type(), capture.id())
                        // Rethrowing hands the failure to the outer catch, which reports it; the
                        // refresh and the 3D step are skipped.
                        throw e
                    }
                    // Reached only when execute() returned without throwing.
                    Controller.get().refresh(PROJECTS)
                    if (configurator.is3dEnabled) {
                        val associated3dMode = optional.get().associated3dMode()
                        // A true result from switchTo3dMode ends the handling here; only a false
                        // result leads on to the engine's saveMask command.
                        if (configurator.switchTo3dMode(associated3dMode)) {
                            return
                        }
                        val onMaskSavedListener: CommandService.CommandFailureListener =
                            EditorResultsFailureListener
                        val pixmap: Pixmap?
                        if (drawingResults.maskAsString == null || drawingResults.maskAsString.isEmpty()) {
                            hasMask = false
                        }
                        pixmap = if (hasMask) drawingResults.pixmap else null
                        // Failures of this engine command go to EditorResultsFailureListener,
                        // which only reports them.
                        CommandService.saveMask(
                            onMaskSavedListener, pixmap
                        )
                        return
                    }
                    // With 3D disabled, the save and the refresh are all that happen for a present
                    // capture.
                    return
                }
                Controller.get().report(
                    ErrorConverter.fromThrowable(
                        IllegalStateException(
                            "Cannot save the mask for this environment type : " + configurator.drawingEditorPresenter.controller.environmentProvider.environment()
                                .type().name
                        )
                    ).error
                )
            } catch (e: Exception) {
                // Any exception, including the one rethrown after the delete, is reported here
                // with the drawing editor's controller attached instead of escaping to the Rx
                // stream.
                Controller.get().report(ErrorConverter.wrap(MaskCreationException(Model.instance().text(Strings.ERROR_MASK_CREATION), e)).withController(configurator.drawingEditor.controller).error)
            }
        } finally {
            // Runs on each exit path, the early returns included, so the processing status is
            // finished whether the save succeeded, was skipped or failed.
            configurator.processingStatus.finish()
        }
    }
}
