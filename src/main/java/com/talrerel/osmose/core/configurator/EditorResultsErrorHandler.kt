/*
 * Reports an error from the drawing-results stream as a mask-creation error tied to the drawing
 * editor's controller. It then finishes the configurator's processing status, so the pending
 * operation is closed even though no result arrived.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.exceptions.MaskCreationException
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.functions.Consumer

internal class EditorResultsErrorHandler(private val binding: EditorResultsBinding) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val configurator = binding.configurator
        Controller.get().report(
            ErrorConverter.wrap(
                MaskCreationException(
                    Model.instance().text(Strings.ERROR_MASK_CREATION), throwable
                )
            ).withController(configurator.drawingEditor.controller).error
        )
        // Finishing comes after the report, in the same order as the consumer's finally block.
        configurator.processingStatus.finish()
    }
}
