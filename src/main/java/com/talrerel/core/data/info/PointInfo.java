package com.talrerel.core.data.info;

/** An information point of a model: the label shown at that point. */
public class PointInfo {
  public final String label;

  public PointInfo(final String label) {
    this.label = label;
  }
}
