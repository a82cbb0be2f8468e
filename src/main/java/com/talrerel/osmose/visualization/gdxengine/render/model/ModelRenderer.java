package com.talrerel.osmose.visualization.gdxengine.render.model;

/**
 * A renderer of a model it builds itself (and disposes of with itself), unless the model is
 * asset-backed: then the asset manager owns it.
 */
public abstract class ModelRenderer extends BaseRenderer {
  protected boolean assetBacked;

  @Override
  protected void releaseModel() {
    if (!assetBacked && model != null) {
      model.dispose();
    }
    super.releaseModel();
  }
}
