package com.talrerel.osmose.core.model.objects.runtime;

import java.io.Serializable;

/**
 * The display state of the shades of one item of a configuration (the structure or an
 * accessory): opaque or not, rotated or not.
 */
public class InstanceState implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean opaque;
  private boolean rotated;

  public boolean isOpaque() {
    return opaque;
  }

  public void setOpaque(boolean opaque) {
    this.opaque = opaque;
  }

  public boolean isRotated() {
    return rotated;
  }

  public void setRotated(boolean rotated) {
    this.rotated = rotated;
  }

  public InstanceState copy() {
    InstanceState copy = new InstanceState();
    copy.opaque = opaque;
    copy.rotated = rotated;
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InstanceState)) return false;
    InstanceState other = (InstanceState) o;
    return opaque == other.opaque && rotated == other.rotated;
  }

  @Override
  public int hashCode() {
    return (opaque ? 2 : 0) + (rotated ? 1 : 0);
  }
}
