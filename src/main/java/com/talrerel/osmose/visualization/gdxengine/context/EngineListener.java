package com.talrerel.osmose.visualization.gdxengine.context;

import com.talrerel.osmose.callbacks.Action;

/** Told of the engine's frames, readiness and mode changes; each event is ignored by default. */
public interface EngineListener {
  default void onFrame() {
  }

  /** The editor (2D drawing or 3D scene) changes; onComplete runs when the switch is done. */
  default void onEditorChanged(EngineModeManager.EngineMode oldMode, EngineModeManager.EngineMode newMode, Action onComplete) {
  }

  default void onRenderModeChanged(EngineModeManager.EngineMode oldMode, EngineModeManager.EngineMode newMode) {
  }

  /** The render mode is about to change. */
  default void onRenderModeChanging(EngineModeManager.EngineMode oldMode, EngineModeManager.EngineMode newMode) {
  }

  /**
   * The render mode changed; transitionAnimateOut (null when none) animates what the old mode
   * showed out.
   */
  default void onRenderModeChanged(EngineModeManager.EngineMode oldMode, EngineModeManager.EngineMode newMode,
      Action transitionAnimateOut) {
  }

  /** The engine is set up and draws. */
  default void onEngineReady() {
  }
}
