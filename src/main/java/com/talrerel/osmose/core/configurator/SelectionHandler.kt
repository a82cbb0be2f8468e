/*
 * Applies selection changes from the scene to the drawing editor. When selectionChanged reports a
 * change, it closes the configurator top view and names the toolboxes to keep open.
 */
package com.talrerel.osmose.core.configurator

import com.badlogic.gdx.utils.LongArray
import com.google.common.collect.Lists
import com.talrerel.osmose.core.controller.utils.DrawingConverter
import io.reactivex.functions.Consumer

internal class SelectionHandler(private val subscriber: SelectionSubscriber) : Consumer<Any?> {
    override fun accept(selectedIds: Any?) {
        val ids = selectedIds as LongArray
        val drawingPresenter = subscriber.controller.drawingEditorPresenter
        // If selectionChanged returns false, nothing else happens.
        if (drawingPresenter.selectionChanged(DrawingConverter.toSelection(ids), true)) {
            val openToolbox = Lists.newArrayList<ConfiguratorUI.ToolboxMode>()
            // CONFIGURATION and CATALOG_REPLACE are checked separately, so both can be requested
            // at once.
            if (subscriber.controller.ui.keepConfigurationToolbox(drawingPresenter.displayed.configurator())) {
                openToolbox.add(ConfiguratorUI.ToolboxMode.CONFIGURATION)
            }
            if (drawingPresenter.selectedElement.isReplacement()) {
                openToolbox.add(ConfiguratorUI.ToolboxMode.CATALOG_REPLACE)
            }
            // An empty selection after the change sets both boolean arguments to true, and any
            // selected item sets both to false.
            val displayMessage = drawingPresenter.displayed.selection().isEmpty()
            subscriber.controller.ui.closeConfiguratorTopView(
                displayMessage,
                displayMessage, *openToolbox.toTypedArray()
            )
        }
    }
}
