/*
 * Runs the delayed part of opening the configurator: it applies a requested 3D opening mode, then
 * loads the requested project state unless an opening action is flagged.
 */
package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.functions.Action

internal class OpeningModeAction(
    val controller: ConfiguratorControllerImpl,
    val values: Map<ConfiguratorStateKey, Any?>
) : Action {
    override fun run() {
        if (values.containsKey(ConfiguratorStateKey.OPENING_MODE)) {
            controller.applyOpeningMode(values[ConfiguratorStateKey.OPENING_MODE] as Mode3d)
        }
        // A missing HAS_OPENING_ACTION counts as false, so the state load goes ahead.
        if (!values.containsKey(ConfiguratorStateKey.HAS_OPENING_ACTION) || !(values[ConfiguratorStateKey.HAS_OPENING_ACTION] as Boolean)) {
            val loadedState: Optional<ProjectState> = Optional.fromNullable(values[ConfiguratorStateKey.STATE_TO_LOAD] as ProjectState?)
            // With no STATE_TO_LOAD there is nothing to load.
            if (!loadedState.isPresent) {
                return
            }
            // A state that is already displayed or already loading is not loaded again, so
            // repeated requests don't restart the load.
            if (loadedState.get() != controller.stateHolder.displayed && loadedState.get() != controller.stateHolder.loading) {
                controller.configuratorModel.loadState(loadedState.get())
            }
        }
    }
}
