package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.math.Vector3;

/**
 * A parametric 3D model (a furniture made to measure), read from a source of type T: its
 * dimensions and door layout, and how it is anchored.
 */
public interface ModelParam<T> extends Model3D<T> {
  void setDepth(float depth);

  void setHeight(float height);

  void setWidth(float width);

  void setDoorPanelCount(int doorPanelCount);

  /** @param doorWidth the width of each door, null to let the model share the width out */
  void setFixedIndividualDoorWidth(Integer doorWidth);

  /** Anchors the model: the point its marker designates, its origin on each axis, an offset. */
  void setPosition(MarkerCenter marker, AxisPosition x, AxisPosition y, AxisPosition z, Vector3 offset);
}
