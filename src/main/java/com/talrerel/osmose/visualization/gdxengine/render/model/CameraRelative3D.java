/*
 * Places the owning object relative to a perspective camera on each update. In floor mode the
 * owner follows the point where the view meets the y = 0 plane and turns back toward the camera.
 * In wall mode, set by setTarget, the owner slides along a fixed direction from the target.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

abstract class CameraRelative3D extends BaseRenderer {
  final PerspectiveCamera camera;
  private final Vector3 hit = new Vector3();
  private Plane groundPlane;
  private Vector3 targetPosition;
  private Vector3 targetDirection;
  private int mode;

  /** Initialize mode. */
  CameraRelative3D(final PerspectiveCamera camera) {
    this.camera = camera;
    mode = Mode.FLOOR;
    groundPlane = new Plane(Vector3.Y, Vector3.Zero);
  }

  /** Set a target position and direction and switch to wall mode. */
  @SuppressWarnings("MagicNumber")
  public void setTarget(final Vector3 position, final Vector3 direction) {
    // Only the first call takes effect: once the mode is wall, later targets are ignored, and no
    // code in this class switches back to floor mode.
    if (mode != Mode.WALL) {
      targetPosition = position;
      targetDirection = direction;
      mode = Mode.WALL;
    }
  }

  /** Align the renderer to the camera. */
  @Override
  @SuppressWarnings("MagicNumber")
  public void update() {
    if (visible) {
      switch (mode) {
        case Mode.FLOOR:
          final Vector3 position = camera.position.cpy();
          // The segment's length equals the camera's squared distance from the origin. If the
          // segment ends before the plane, the owner is not moved.
          final Vector3 aim = position.cpy().add(camera.direction.cpy().scl(position.len2()));
          if (Intersector.intersectSegmentPlane(position, aim, groundPlane, hit)) {
            owner.translate(hit, false);
          }
          final Vector3 camDirection = camera.direction.cpy().scl(-1, 0, -1).nor();
          owner.alignRotation(Vector3.Z.cpy(), camDirection);
          break;

        case Mode.WALL:
          final Vector3 camPosition = camera.position.cpy();
          final Vector3 hitPosition = camPosition.cpy().add(camera.direction.cpy().scl(camPosition.len2()));

          final Vector3 really = hitPosition.cpy().sub(camPosition).nor();
          final Vector3 objLook = targetPosition.cpy().add(0, camPosition.y, 0).sub(camPosition).nor();
          // Repositions only while the view direction and the direction to the target (raised to
          // the camera's height) point into the same half-space.
          if (really.dot(objLook) > 0) {
            final Vector3 ground = really.cpy().scl(1, 0, 1);
            final double angle = Math.acos(really.dot(ground) / ground.len());
            final int sign = really.cpy().dot(Vector3.Y) < 0 ? -1 : 1;

            final double height = camPosition.y;
            // ortho is the vertical drop or rise of the view ray over the target's horizontal
            // distance. Example: a camera at height 2, looking 45° down at a target 3 units away
            // horizontally, gives ortho = -3, so the owner sits 2 - 3 = -1 along targetDirection.
            final double ortho = sign * new Vector3(targetPosition.x - camPosition.x, 0, targetPosition.z - camPosition.z).len() * Math.tan(angle);
            owner.translate(targetPosition.cpy().add(targetDirection.cpy().nor().scl((float) (height + ortho))), false);
          }
          break;
        default:
          break;
      }
    }
    // Runs even when the owner is invisible.
    super.update();
  }

  public static final class Mode {
    public static final int FLOOR = 1;
    public static final int WALL = 2;
  }

}
