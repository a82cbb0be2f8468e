package com.talrerel.core.gdx.assets.models.named;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.core.gdx.assets.models.ModelAsset;

/**
 * A model carrying a name: the asset file it was loaded from, or an "internal_..." name for
 * models built in code.
 */
public class NamedModel extends ModelAsset {
  public final String name;

  /** Takes over the contents (nodes, meshes, materials, animations and resources) of model. */
  public NamedModel(final Model model, final String name) {
    this.name = name;
    materials.addAll(model.materials);
    nodes.addAll(model.nodes);
    animations.addAll(model.animations);
    meshes.addAll(model.meshes);
    meshParts.addAll(model.meshParts);
    for (final Disposable disposable : model.getManagedDisposables()) {
      manageDisposable(disposable);
    }
  }

  /** Builds the model from loaded model data. */
  public NamedModel(final ModelData modelData, final TextureProvider textureProvider, final String name) {
    this.name = name;
    load(modelData, textureProvider);
  }
}
