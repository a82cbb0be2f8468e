package com.talrerel.osmose.visualization.gdxengine.context;

import com.talrerel.osmose.callbacks.Action;

/** Told of the engine's frames and mode changes. */
public interface EngineListener {
  void onFrame();

  /** The editor (2D drawing or 3D scene) changes; onComplete runs when the switch is done. */
  void onEditorChanged(EngineModeManager.EngineMode oldMode, EngineModeManager.EngineMode newMode, Action onComplete);

  void onRenderModeChanged(EngineModeManager.EngineMode oldMode, EngineModeManager.EngineMode newMode);
}
