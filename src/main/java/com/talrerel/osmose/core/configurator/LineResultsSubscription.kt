/*
 * Subscribes to the line editor's results and stores them on the current base capture. Each
 * emission is converted to lines and submitted as a save task to the database executor. The
 * projects view is then refreshed, and with 3D enabled the configurator switches to the capture's
 * 3D mode. Both the per-result path and the stream error path finish the processing status.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.exceptions.MaskCreationException
import com.talrerel.osmose.core.controller.utils.DrawingConverter
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable.PROJECTS
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.services.capture.CaptureService
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineResults
import io.reactivex.disposables.Disposable

internal class LineResultsSubscription internal constructor(
    private val configurator: ConfiguratorControllerImpl,
) : () -> Disposable {

    /**
     * The returned Disposable belongs to the caller; disposing it stops the handling of further
     * line results.
     */
    override fun invoke(): Disposable = RxUtils.toRxObservable<LineResults>(CommandService.lineResults())
        .subscribe(::consume, ::handleError)

    private fun handleError(throwable: Throwable) {
        Controller.get().report(ErrorConverter.wrap(MaskCreationException(Model.instance().text(Strings.ERROR_MASK_CREATION), throwable)).withController(configurator.drawingEditor.controller).error)
        // After onError the stream ends, so this is the last finish() this subscription performs.
        configurator.processingStatus.finish()
    }

    private fun consume(lineResults: LineResults) {
        try {
            try {
                // Without a base capture the else branch reports an error naming the environment
                // type instead of saving.
                val currentBaseCapture = configurator.drawingEditorPresenter.controller.environmentProvider.environment().currentBaseCapture()
                if (currentBaseCapture.isPresent) {
                    val captureService = DataLayer.CaptureServiceFactory.get()
                    val capture = currentBaseCapture.get()
                    // If execute() throws, the refresh and the 3D switch are skipped and the outer
                    // catch reports the exception.
                    captureService.context.database.executor().execute(
                        CaptureService.SaveLinesTask(
                            captureService,
                            DrawingConverter.toLines(lineResults),
                            capture
                        )
                    )
                    Controller.get().refresh(PROJECTS)
                    if (configurator.is3dEnabled) {
                        // The Boolean returned by switchTo3dMode is not used, since nothing
                        // follows the switch here.
                        configurator.switchTo3dMode(currentBaseCapture.get().associated3dMode())
                    }
                } else {
                    Controller.get().report(
                        ErrorConverter.fromThrowable(
                            IllegalStateException(
                                "Cannot save the lines for this environment type : " + configurator.drawingEditorPresenter.controller.environmentProvider.environment()
                                    .type().name
                            )
                        ).error
                    )
                }
            } catch (e: Exception) {
                // The exception is wrapped as a mask-creation error even though lines were being
                // saved, so it does not reach the Rx error handler.
                Controller.get().report(ErrorConverter.wrap(MaskCreationException(Model.instance().text(Strings.ERROR_MASK_CREATION), e)).withController(configurator.drawingEditor.controller).error)
            }
        } finally {
            // Runs after a save, after the missing-capture report and after a caught exception
            // alike.
            configurator.processingStatus.finish()
        }
    }
}
