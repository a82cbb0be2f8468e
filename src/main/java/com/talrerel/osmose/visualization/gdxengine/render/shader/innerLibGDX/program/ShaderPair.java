package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.program;

/** The vertex and fragment GLSL sources of one shader program. */
public final class ShaderPair {
  public final String vertexShader;
  public final String fragmentShader;

  public ShaderPair(final String vertexShader, final String fragmentShader) {
    this.vertexShader = vertexShader;
    this.fragmentShader = fragmentShader;
  }
}
