/*
 * Keeps the editor's available path actions in sync: each array emitted by CommandService is
 * pushed to the presenter, and then every contextual-events listener is notified on the
 * controller's scheduler. Errors from the stream are reported with the drawing editor's controller
 * attached.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import io.reactivex.disposables.Disposable

internal class EditorStatesSubscription internal constructor(
    private val configurator: ConfiguratorControllerImpl,
) : () -> Disposable {

    override fun invoke(): Disposable {
        // The presenter is updated on the emitting thread before any notification is scheduled, so
        // a screen that reads it when notified sees the new actions.
        return RxUtils.toRxObservable<Array<PathListener.PathActions>>(CommandService.editorStatess()).subscribe({ possibleActions ->
            configurator.drawingEditorPresenter.setPossibleActions(possibleActions)
            // The screens show the editor's actions (on their thread: the engine's here).
            configurator.listeners.forEach(ConfiguratorContextualEventsListener::class.java) { screen ->
                Controller.get().scheduler().scheduleDirect { screen.editorStateChanged() }
            }
        }, { Controller.get().report(ErrorConverter.fromThrowable(it).withController(configurator.drawingEditor.controller).error) })
    }
}
