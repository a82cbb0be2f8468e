/*
 * Reports the terminal error of the runtime-exception stream, which may be any Throwable, with the
 * displayed state attached.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import io.reactivex.functions.Consumer

internal class RuntimeThrowableLogger(private val subscriber: RuntimeExceptionSubscriber) : Consumer<Any?> {
    override fun accept(error: Any?) {
        // After this error the stream delivers no more items.
        Controller.get()
            .report(ErrorConverter.from(error as Throwable).withState(subscriber.controller.stateHolder.displayed).build())
    }
}
