/*
 * Reports each runtime exception delivered by the command service's exception stream, with the
 * displayed state attached.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import io.reactivex.functions.Consumer

internal class RuntimeExceptionLogger(private val subscriber: RuntimeExceptionSubscriber) : Consumer<Any?> {
    override fun accept(error: Any?) {
        // The item must be an Exception, and any other value fails the cast.
        Controller.get()
            .report(ErrorConverter.from(error as Exception).withState(subscriber.controller.stateHolder.displayed).build())
    }
}
