package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.utils.Array;

/** Creates the scene shaders and lists them in the renderer's array (for scale and offset). */
public class SceneShaderProvider extends BaseShaderProvider {
  private final Array<SceneShader> shaders;

  public SceneShaderProvider(final Array<SceneShader> shaders) {
    this.shaders = shaders;
  }

  @Override
  protected Shader createShader(final Renderable renderable) {
    final SceneShader shader = new SceneShader(renderable);
    shaders.add(shader);
    return shader;
  }
}
