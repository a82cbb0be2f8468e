/*
 * An immutable 3D vector with value equality, so instances can be shared and used as map keys.
 */
package com.talrerel.osmose.core.tools.tools_3d;

import java.io.Serializable;

/**
 * A 3D vector of the core layer (free of any 3D engine type).
 */
public final class TVector3 implements Serializable {
  private static final long serialVersionUID = 1L;

  public final float x;
  public final float y;
  public final float z;

  public TVector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TVector3)) return false;
    TVector3 v = (TVector3) o;
    // Float.compare treats NaN as equal to itself and 0.0 and -0.0 as different, consistent with
    // Float.hashCode.
    return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0 && Float.compare(z, v.z) == 0;
  }

  @Override
  public int hashCode() {
    return (Float.hashCode(x) * 31 + Float.hashCode(y)) * 31 + Float.hashCode(z);
  }
}
