package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.talrerel.common.gdx.assets.model.ModelAsset;
import com.talrerel.common.gdx.assets.model.instance.NamedModel;
import com.talrerel.common.gdx.assets.request.material.MaterialUtils;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

/**
 * Square model loaded from a fixed asset path.
 */
public final class SquareModel extends BaseRenderer {

  /**
   * Blocks until this model and anything else queued has loaded. renderable stays null until this
   * runs.
   */
  public final void load() {
    Assets.assetManager.load("3d/finder/square.g3dj", ModelAsset.class);
    Assets.assetManager.finishLoading();

    // 3D Models
    this.model = (NamedModel) Assets.assetManager.get("3d/finder/square.g3dj", ModelAsset.class);
    MaterialUtils.apply(this.model);
    this.renderable = new RenderableModel(this.model);
  }
}
