/*
 * Loads the square model synchronously, applies its material data and wraps it in a renderable.
 * model and renderable are set only by load(), so load() must run before the object is drawn.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.talrerel.core.gdx.assets.models.ModelAsset;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.core.gdx.assets.requests.materials.MaterialUtils;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class SquareModel extends BaseRenderer {

  public final void load() {
    Assets.assetManager.load("3d/finder/square.g3dj", ModelAsset.class);
    // Blocks until loading is done, so the following get finds the model.
    Assets.assetManager.finishLoading();

    // 3D Models
    this.model = (NamedModel) Assets.assetManager.get("3d/finder/square.g3dj", ModelAsset.class);
    MaterialUtils.apply(this.model);
    this.renderable = new RenderableModel(this.model);
  }
}
