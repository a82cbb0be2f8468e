/*
 * Holds a quaternion in four public mutable fields. copy gives an independent instance, and equals
 * and hashCode compare component by component, so an instance can key a hash map as long as it is
 * not changed.
 */
package com.talrerel.osmose.core.tools.geometry;

import java.io.Serializable;

/**
 * A rotation as a quaternion (x, y, z, w); the default is the identity.
 */
public class Rotation implements Serializable {
  private static final long serialVersionUID = 1L;

  public float x;
  public float y;
  public float z;
  public float w;

  public Rotation() {
    // The identity quaternion has a zero vector part and a w of 1.
    this(0f, 0f, 0f, 1f);
  }

  public Rotation(float x, float y, float z, float w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  public Rotation copy() {
    return new Rotation(x, y, z, w);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Rotation)) return false;
    Rotation r = (Rotation) o;
    // Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which matches Float.hashCode.
    return Float.compare(x, r.x) == 0
        && Float.compare(y, r.y) == 0
        && Float.compare(z, r.z) == 0
        && Float.compare(w, r.w) == 0;
  }

  @Override
  public int hashCode() {
    return ((Float.hashCode(x) * 31 + Float.hashCode(y)) * 31 + Float.hashCode(z)) * 31
        + Float.hashCode(w);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ", " + w + ")";
  }
}
