package com.talrerel.osmose.core.math.geometry;

import java.io.Serializable;

/**
 * A point with integer coordinates; its coordinates can be changed in place.
 */
public final class IntPoint implements Serializable {
  private static final long serialVersionUID = 1L;

  public int x;
  public int y;

  public IntPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void set(int x, int y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof IntPoint && ((IntPoint) o).x == x && ((IntPoint) o).y == y);
  }

  @Override
  public int hashCode() {
    return x * 31 + y;
  }
}
