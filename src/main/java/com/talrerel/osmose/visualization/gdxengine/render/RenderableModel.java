package com.talrerel.osmose.visualization.gdxengine.render;

import com.badlogic.gdx.graphics.g3d.Model;
import com.talrerel.osmose.visualization.gdxengine.scene.RenderUserData;

/**
 * An instance of a model in the scene. Its user data is a {@link RenderUserData} telling the
 * renderer which shader draws it.
 */
public class RenderableModel extends com.badlogic.gdx.graphics.g3d.ModelInstance {
  public RenderableModel(final Model model) {
    super(model);
    userData = new RenderUserData();
  }
}
