package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor.DrawingResults
import io.reactivex.disposables.Disposable

/**
 * Binds the masks validated in the mask editor to the configurator: each is saved into the
 * current base capture (EditorResultsConsumer), a stream error is reported
 * (EditorResultsErrorHandler). The caller owns the returned Disposable.
 */
internal class EditorResultsBinding internal constructor(
    val configurator: ConfiguratorControllerImpl,
) : () -> Disposable {
    override fun invoke(): Disposable = RxUtils.toRxObservable<DrawingResults>(CommandService.drawingResults())
        .subscribe(EditorResultsConsumer(this), EditorResultsErrorHandler(this))
}
