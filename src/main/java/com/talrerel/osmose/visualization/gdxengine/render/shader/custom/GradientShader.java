package com.talrerel.osmose.visualization.gdxengine.render.shader.custom;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/** The floor shader: a tiled texture fading out with distance from a position. */
public final class GradientShader {
  private GradientShader() {
  }

  /** What a floor drawn by the gradient shader carries in its render user data. */
  public static final class ShaderParams {
    /** Centre of the gradient. */
    public Vector3 position;
    /** Height of the floor. */
    public float elevation;
    /** Whether scene lights shade the floor. */
    public boolean lit;
    /** How many times the texture repeats across the floor (u, v). */
    public Vector2 tiling;
    public Texture texture;
  }
}
