package com.talrerel.core.gdx.geometry.profiles.points;

/** A point of a 2D profile (a section outline), in model units. */
public class ProfilePoint {
  public final float x;
  public final float y;

  public ProfilePoint(final float x, final float y) {
    this.x = x;
    this.y = y;
  }
}
