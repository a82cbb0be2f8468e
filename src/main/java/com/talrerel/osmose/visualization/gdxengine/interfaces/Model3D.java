package com.talrerel.osmose.visualization.gdxengine.interfaces;

/**
 * A 3D model of the configurator, read from a source of type T (a file), with the placement
 * vocabulary used to anchor it.
 */
public interface Model3D<T> {

  /** Where a model stands: on the floor, on a wall, or on both. */
  enum Orientation {
    floor, wall, floor_and_wall
  }

  /** The point of the model that its marker (its position) designates. */
  enum MarkerCenter {
    CENTER, NORTH
  }

  /** Where a model's origin sits along one axis. */
  enum AxisPosition {
    CENTER, FRONT, BACK
  }
}
