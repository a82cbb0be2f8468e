package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

/**
 * The drawing tool's pointer: the point under the finger, on the floor plane, or, once a guide
 * segment is set (a point and a direction), on that line where it passes closest to the finger's
 * ray. Moves are previewed; a tap commits the point to the hit listener.
 */
public final class PointerNode extends InputTargetNode {
  /** Told of each move of the pointer. */
  public interface PreviewListener {
    void onPreview(Vector3 point);
  }

  public PreviewListener previewListener;
  /** Guide line: unused while its direction is zero. */
  public final Ray segment = new Ray();
  private final PerspectiveCamera camera;
  private final Plane floor = new Plane(Vector3.Y, 0f);
  private final Vector3 pointer = new Vector3();
  private boolean inside;

  public PointerNode(final PerspectiveCamera camera) {
    this.camera = camera;
    setName("pointer");
    pickable = false;
  }

  /** Whether the last position of the finger gave a point (its ray met the floor or the guide). */
  public boolean isPointerInside() {
    return inside;
  }

  @Override
  public Vector3 getHitPoint() {
    return pointer;
  }

  private void point(final int x, final int y) {
    final Ray ray = camera.getPickRay(x, y);
    if (segment.direction.isZero()) {
      inside = Intersector.intersectRayPlane(ray, floor, pointer);
    } else {
      // closest point of the guide line to the ray
      final Vector3 d1 = segment.direction.cpy().nor();
      final Vector3 d2 = ray.direction.cpy().nor();
      final Vector3 r = segment.origin.cpy().sub(ray.origin);
      final float b = d1.dot(d2);
      final float denominator = 1f - b * b;
      inside = denominator > 1e-6f;
      if (inside) {
        final float t = (b * d2.dot(r) - d1.dot(r)) / denominator;
        pointer.set(segment.origin).mulAdd(d1, t);
      }
    }
    if (previewListener != null) {
      previewListener.onPreview(pointer.cpy());
    }
  }

  @Override
  public boolean touchDown(final int x, final int y, final int pointerIndex, final int button) {
    if (enabled && pointerIndex == 0) {
      point(x, y);
    }
    return super.touchDown(x, y, pointerIndex, button);
  }

  @Override
  public boolean touchDragged(final int x, final int y, final int pointerIndex) {
    if (!enabled || pointerIndex != 0) {
      return false;
    }
    point(x, y);
    return true;
  }

  @Override
  public boolean mouseMoved(final int x, final int y) {
    if (!enabled) {
      return false;
    }
    point(x, y);
    return true;
  }
}
