/*
 * Reports errors from the transformation-status stream to the controller, with the currently
 * displayed state attached.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import io.reactivex.functions.Consumer

internal class FurnitureTransformErrorHandler(
    private val subscriber: TransformationStatusSubscriber
) : Consumer<Any?> {
    override fun accept(error: Any?) {
        Controller.get()
            .report(
                ErrorConverter.from(error as Throwable).withState(subscriber.controller.stateHolder.displayed).build()
            )
    }
}
