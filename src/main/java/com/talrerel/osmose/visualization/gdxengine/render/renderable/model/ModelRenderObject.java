package com.talrerel.osmose.visualization.gdxengine.render.renderable.model;

import com.talrerel.osmose.visualization.gdxengine.render.renderable.RenderObject;

/**
 * A renderable drawn a second time (alpha only) after the model pass: prepareDeferred sets it up
 * for that pass and finishDeferred restores it.
 */
public abstract class ModelRenderObject extends RenderObject {
  public abstract void prepareDeferred();

  public abstract void finishDeferred();
}
