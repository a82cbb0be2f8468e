package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.talrerel.osmose.visualization.gdxengine.scene.ContainerNode;

/**
 * A part of a loaded model (a node of its tree) that can be picked: the layer it draws and the
 * model it belongs to, which the POIs covering that layer share.
 */
public class ModelPart extends ContainerNode {
  /** The layer (part name) of the model this part draws. */
  public final String layer;
  /** The model the part belongs to. */
  public final Model model;

  public ModelPart(final String layer, final Model model) {
    this.layer = layer;
    this.model = model;
    setName(layer);
  }

  @Override
  public final boolean isModelPart() {
    return true;
  }
}
