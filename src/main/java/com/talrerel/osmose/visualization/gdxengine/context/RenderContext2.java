package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.graphics.PerspectiveCamera;

/** What scene objects draw with: the scene camera. */
public class RenderContext2 {
  public PerspectiveCamera camera;

  public RenderContext2(final PerspectiveCamera camera) {
    this.camera = camera;
  }
}
