package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.core.gdx.assets.models.ModelAsset;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.core.gdx.assets.requests.materials.MaterialUtils;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class AssetModel extends NamedRender {
  public AssetModel(final NamedModel namedModel, final String assetName) {
    super(namedModel, assetName);
  }

  /** Loads the model from the asset manager if needed, then refreshes the renderer. */
  @Override
  public final void load() {
    // Fetches from the asset manager only when a name is set and no model was supplied. The stored
    // asset must be a NamedModel.
    if ((null != name) && (null == model)) {
      model = (NamedModel) Assets.assetManager.get(name, ModelAsset.class);
    }
    // Runs on every load, including for a model that was passed in.
    MaterialUtils.prepare(model);
    renderable = new RenderableModel(model);
    refresh();
  }

  /** Moves all of the subnodes so that the model is centered on its anchor.
   *
   * @param upMode Orientation of the model; wall models are also centered vertically.
   * @return Offset applied to the nodes.
   */
  @Override
  @SuppressWarnings("checkstyle:LocalVariableName")
  public final Vector3 getAnchor(final Model3D.Orientation upMode) {
    // Calculate offset
    final BoundingVolume bounds = getCenter();
    // In floor mode x and z are centred and y is left alone, so the base stays put. For example,
    // min (2,0,4) with width 2 and depth 4 gives an offset of (-3,0,-6). Wall mode centres x and y
    // instead.
    final Vector3 offset = new Vector3();
    if (upMode != Model3D.Orientation.wall) {
      bounds.getMin(offset).add(bounds.getWidth() / 2, 0, bounds.getDepth() / 2);
      offset.scl(-1, 0, -1);
    } else {
      bounds.getMin(offset).add(bounds.getWidth() / 2, bounds.getHeight() / 2, 0);
      offset.scl(-1, -1, 0);
    }

    for (final Node modelNode : renderable.nodes) {
      // The offset is added to the existing translation, not set.
      modelNode.translation.add(offset);
      modelNode.calculateTransforms(true);
    }
    // Cleared so the next bounds query sees the moved nodes.
    cachedBounds = null;
    return offset;
  }

  /** Unloads a Model from the Asset Manager. */
  @Override
  public final void unload() {
    try {
      // Unloads only while referenced. Errors are logged rather than thrown, so releaseModel
      // always runs.
      if ((null != name) && (Assets.assetManager.getReferenceCount(name) > 0)) {
        Assets.assetManager.unload(name);
      }
    } catch (final GdxRuntimeException e) {
      Gdx.app.error("UNLOADMODELASSETS", e.getMessage());
    }

    releaseModel();
  }
}
