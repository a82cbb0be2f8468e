package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.talrerel.core.gdx.assets.models.named.NamedModel;

/**
 * Both constructors mark the renderer as asset-backed. Subclasses pair load with unload.
 */
public abstract class NamedRender extends ModelRenderer {
  /**
   * Name of the reference model.
   */
  protected final String name;

  /**
   * Initial create an empty named model renderer.
   */
  NamedRender(final String name) {
    // No model is set here, so load has to supply one.
    this.name = name;
    assetBacked = true;
  }

  /**
   * You need to set a name with the model.
   *
   * @param newModel Model {@link NamedModel} to set to the renderer.
   * @param assetName Name of the model asset in use.
   */
  NamedRender(final NamedModel newModel, final String assetName) {
    name = assetName;
    model = newModel;
    assetBacked = true;
  }

  /**
   * Load the model.
   */
  public abstract void load();

  /**
   * Unload the model.
   */
  public abstract void unload();
}
