package com.talrerel.osmose.visualization.gdxengine.tools;

/** The screenshots the 3D view takes of itself. */
public final class ScreenShotHandler {
  private ScreenShotHandler() {
  }

  /** What a screenshot holds. */
  public enum ScreenshotMode {
    /** The 3D scene alone. */
    SCENE,
    /** The 3D scene with what is drawn over it (points, labels, watermark). */
    SCENE_WITH_OVERLAYS
  }
}
