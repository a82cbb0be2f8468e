/*
 * Holds a 3D position in three public mutable fields. copy gives an independent instance, and
 * equals and hashCode work component by component.
 */
package com.talrerel.osmose.core.tools.geometry;

import java.io.Serializable;

/**
 * A position in 3D space; the default is the origin.
 */
public class Translation implements Serializable {
  private static final long serialVersionUID = 1L;

  public float x;
  public float y;
  public float z;

  public Translation() {
    this(0f, 0f, 0f);
  }

  public Translation(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Translation copy() {
    return new Translation(x, y, z);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Translation)) return false;
    Translation t = (Translation) o;
    // Float.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, in line with
    // Float.hashCode.
    return Float.compare(x, t.x) == 0 && Float.compare(y, t.y) == 0 && Float.compare(z, t.z) == 0;
  }

  @Override
  public int hashCode() {
    // For example, (1, 0, 0) hashes as (Float.hashCode(1f) * 31 + 0) * 31 + 0, because 0f hashes
    // to 0.
    return (Float.hashCode(x) * 31 + Float.hashCode(y)) * 31 + Float.hashCode(z);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
