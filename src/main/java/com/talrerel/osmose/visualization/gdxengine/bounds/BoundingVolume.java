package com.talrerel.osmose.visualization.gdxengine.bounds;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * An axis-aligned bounding volume. Corners are numbered by their x, y, z bits: corner n lies at
 * (n &amp; 4 ? max.x : min.x, n &amp; 2 ? max.y : min.y, n &amp; 1 ? max.z : min.z), so
 * getCorner3 is getCorner011.
 */
public class BoundingVolume extends BoundingBox {

  /** An empty (invalid) volume, to be extended. */
  public BoundingVolume() {
    super();
  }

  public BoundingVolume(final BoundingBox box) {
    super(box);
  }

  /** Empties the volume: it is invalid until extended. */
  public BoundingVolume reset() {
    inf();
    return this;
  }

  /** Grows the volume to hold the other one. */
  public BoundingVolume extend(final BoundingVolume other) {
    ext(other);
    return this;
  }

  public Vector3 getCorner0(final Vector3 out) {
    return getCorner000(out);
  }

  public Vector3 getCorner1(final Vector3 out) {
    return getCorner001(out);
  }

  public Vector3 getCorner2(final Vector3 out) {
    return getCorner010(out);
  }

  public Vector3 getCorner3(final Vector3 out) {
    return getCorner011(out);
  }

  public Vector3 getCorner4(final Vector3 out) {
    return getCorner100(out);
  }

  public Vector3 getCorner5(final Vector3 out) {
    return getCorner101(out);
  }

  public Vector3 getCorner6(final Vector3 out) {
    return getCorner110(out);
  }

  public Vector3 getCorner7(final Vector3 out) {
    return getCorner111(out);
  }
}
