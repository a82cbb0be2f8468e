package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;

/**
 * A composite drawn on a display layer of its own (an overlay over the scene, such as points of
 * interest); the registry leaves it out of 3D ray picks.
 */
public abstract class LayeredNode extends CompositeObject {
  public enum Layer {
    SCENE, OVERLAY
  }

  private Layer displayLayer = Layer.SCENE;

  public final void setDisplayLayer(final Layer layer) {
    displayLayer = layer;
  }

  public final Layer getDisplayLayer() {
    return displayLayer;
  }
}
