package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import io.reactivex.disposables.Disposable

/** Create a subscription to automatically find out when [Furniture] transformation update has updated. */
internal class TransformationStatusSubscriber(val controller: ConfiguratorControllerImpl) :
    () -> Disposable {
    /**
     * The returned Disposable ends this subscription. In RxJava an error ends the stream, so
     * updates stop until invoke runs again.
     */
    override fun invoke() =
        RxUtils.toRxObservable(CommandService.transformationStatus())
            .subscribe(
                FurnitureTransformHandler(this),
                FurnitureTransformErrorHandler(this)
            )
}
