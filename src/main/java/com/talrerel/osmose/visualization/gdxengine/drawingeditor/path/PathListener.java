package com.talrerel.osmose.visualization.gdxengine.drawingeditor.path;

/** Told which actions the path being drawn in an editor allows now. */
public interface PathListener {
  enum PathActions {
    UNDO,
    REDO,
    CLEAR,
    VALIDATE
  }

  void onPossibleActions(PathActions[] actions);
}
