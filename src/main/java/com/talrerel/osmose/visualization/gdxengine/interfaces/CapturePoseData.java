package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

/**
 * A user capture taken in the 3D view: the camera pose it was taken with (position, direction,
 * up, field of view) and the picture. The pixmap belongs to the receiver, who disposes of it.
 */
public class CapturePoseData {
  public final Vector3 position;
  public final Vector3 direction;
  public final Vector3 up;
  public final float fieldOfView;
  public final Pixmap pixmap;

  public CapturePoseData(Vector3 position, Vector3 direction, Vector3 up, float fieldOfView,
      Pixmap pixmap) {
    this.position = position;
    this.direction = direction;
    this.up = up;
    this.fieldOfView = fieldOfView;
    this.pixmap = pixmap;
  }
}
