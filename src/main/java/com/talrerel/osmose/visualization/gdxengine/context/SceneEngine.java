package com.talrerel.osmose.visualization.gdxengine.context;

/** The 3D engine's global switches. */
public final class SceneEngine {
  /** Whether the scene shaders (and their extra passes) are used. */
  private static boolean shaderEnabled = true;

  private SceneEngine() {
  }

  public static boolean isShaderEnabled() {
    return shaderEnabled;
  }
}
