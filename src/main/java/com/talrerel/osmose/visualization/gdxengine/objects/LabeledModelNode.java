/*
 * Model node that loads a named model from the given directory as an asset model, through the base
 * class that attaches, loads and refreshes it, and then names itself.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.osmose.visualization.gdxengine.render.model.AssetModel;

/** Generic labeled model. */
public final class LabeledModelNode extends RenderableNode {

  public LabeledModelNode(NamedModel info, String name, String dirName) {
    super(new AssetModel(info, dirName));
    setName(name);
  }
}
