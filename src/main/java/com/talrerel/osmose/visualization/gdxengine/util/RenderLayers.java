package com.talrerel.osmose.visualization.gdxengine.util;

/** The layers scene nodes are drawn in. */
public final class RenderLayers {
  /** The scene itself: furniture, helpers and lines. */
  public static final int DEFAULT = 0;

  private RenderLayers() {
  }
}
