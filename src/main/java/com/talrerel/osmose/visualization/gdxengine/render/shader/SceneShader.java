package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

/**
 * The scene's model shader: libGDX's default shader, with the scene scale and the AR vertical
 * offset applied to the world transform.
 */
public class SceneShader extends DefaultShader {
  private float scale = 1f;
  private float offset;

  public SceneShader(final Renderable renderable) {
    super(renderable);
  }

  public void setScale(final float scale) {
    this.scale = scale;
  }

  public void setOffset(final float offset) {
    this.offset = offset;
  }

  @Override
  public void render(final Renderable renderable, final com.badlogic.gdx.graphics.g3d.Attributes combinedAttributes) {
    if (scale == 1f && offset == 0f) {
      super.render(renderable, combinedAttributes);
      return;
    }
    final com.badlogic.gdx.math.Matrix4 saved = renderable.worldTransform.cpy();
    renderable.worldTransform.trn(0f, offset, 0f).scl(scale);
    super.render(renderable, combinedAttributes);
    renderable.worldTransform.set(saved);
  }
}
