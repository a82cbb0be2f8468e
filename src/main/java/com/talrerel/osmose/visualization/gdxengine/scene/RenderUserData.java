package com.talrerel.osmose.visualization.gdxengine.scene;

import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;

/** The user data of a renderable model: which shader draws it, and that shader's parameters. */
public class RenderUserData {
  public SceneRenderer.ShaderType shaderType = SceneRenderer.ShaderType.SHADER_SCENE;
  public Object shaderParams;
}
