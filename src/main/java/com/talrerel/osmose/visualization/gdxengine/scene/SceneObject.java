/*
 * Holds an object's placement as a position, a rotation quaternion and a scale, and turns them
 * into one transform matrix. Each public mutator first changes one of these values, then rebuilds
 * the matrix through updateTransform, and most then call setFlags so subclasses can react. The
 * constructor adds the object to SceneObjectRegistry, and finalize removes it again. Subclasses
 * supply bounds, ray and screen-point tests, flag handling and disposal.
 */
package com.talrerel.osmose.visualization.gdxengine.scene;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolumes;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.objects.CompositePart;

import java.util.Map;

/**
 * A base class to represent an object
 * in the scene
 *
 */
public abstract class SceneObject {
  public boolean selected;
  /* Object transformation matrix */
  protected final Matrix4 transform = new Matrix4();
  public final Vector3 position = new Vector3(0, 0, 0);
  private final Vector3 translation = new Vector3(0, 0, 0);
  final Vector3 scale = new Vector3(1, 1, 1);
  public final Quaternion rotation = new Quaternion();
  /* The origin of the object */
  protected final Vector3 origin = new Vector3();
  /* The pivot point */
  protected final Vector3 pivot = new Vector3();
  /**
   * Read directly by SceneObjectRegistry's pick and pickAt, which skip any object whose flag is
   * false.
   */
  protected boolean pickable = true;
  public String name = "noName";

  public SceneObject() {
    SceneObjectRegistry.register(this);
    // Calls the overridable updateTransform before subclass fields are initialised, which is why
    // CompositeObject's override checks its renderables for null.
    updateTransform();
  }


  public final void setNameFromPath(String path) {
    final String[] split = path.split("/");
    // Keeps the text after the last slash, so "models/ship.g3db" gives "ship.g3db" and "a/b/"
    // gives "b", because split drops trailing empty strings; a path of only slashes yields an
    // empty array and throws.
    this.name = split[split.length - 1];
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    SceneObjectRegistry.unregister(this);
  }

  public final void translate(Vector3 v, boolean relative) {
    if (relative) {
      position.add(v);
    } else {
      position.set(v);
    }
    updateTransform();
    setFlags(false, false);
  }

  public final Vector3 getTranslation() {
    // Reads the translation back out of the matrix into one shared vector, so the returned
    // instance is overwritten by the next call.
    return transform.getTranslation(translation);
  }

  public final void rotateAroundAxis(Vector3 axis, float degrees, boolean accumulate) {
    if (accumulate) {
      Quaternion delta = new Quaternion(axis, degrees);
      // mul sets rotation to rotation times delta, so the new turn is applied in the object's
      // current local frame.
      rotation.mul(delta);
    } else {
      rotation.set(axis, degrees);
    }
    updateTransform();
    setFlags(true, false);
  }

  /**
   * Sets this {@link SceneObject SceneObject} rotation to the one turning
   * one direction into another
   *
   * @param from initial vector
   * @param to   final vector
   */
  public final void alignRotation(Vector3 from, Vector3 to) {
    rotation.setFromCross(from, to);
    updateTransform();
    setFlags(true, false);
  }


  /**
   * Applies the provided rotation to this {@link SceneObject SceneObject}
   *
   * @param r quaternion
   */
  public final void applyRotation(Quaternion r, boolean accumulate) {
    if (accumulate) {
      rotation.mul(r);
    } else {
      rotation.set(r);
    }
    updateTransform();
    setFlags(true, false);
  }


  public final void rotateAroundPoint(Vector3 axis, float degrees, Vector3 point) {
    // Moves the object along a circle around point and turns it by the same amount. With position
    // (1,0,0), point at the origin and 90 degrees about Y, diff (1,0,0) becomes (0,0,-1), and so
    // does the position.
    final Vector3 diff = new Vector3(position).sub(point);
    Quaternion delta = new Quaternion(axis, degrees);
    diff.mul(delta);
    Vector3 target = point.cpy().add(diff);
    rotation.mul(delta);
    // Adding target minus position simply sets position to target; point itself is copied and left
    // unchanged.
    position.add(target.sub(position));
    updateTransform();
    setFlags(true, false);
  }

  public final void rotateAroundPivot(Quaternion r, Vector3 pivot) {
    final Vector3 diff = new Vector3(position).sub(pivot);
    diff.mul(r);
    Vector3 target = pivot.cpy().add(diff);
    rotation.mul(r);
    position.add(target.sub(position));
    updateTransform();
    setFlags(true, false);
  }


  public final Quaternion getRotation() {
    Quaternion quat = new Quaternion();
    // Comes from the matrix rather than the rotation field, is normalised, and is a new instance
    // on each call.
    Quaternion q = transform.getRotation(quat).nor();
    return q;
  }

  public final void setScale(Vector3 scale) {
    this.scale.set(scale);
    updateTransform();
  }


  /**
   * Returns the object transformation matrix
   *
   * @return the matrix
   */
  public final Matrix4 getTransform() {
    return transform;
  }


  protected void updateTransform() {
    // The order gives translate times rotate times scale, so vertices are scaled first, then
    // rotated, then moved to position; origin and pivot do not enter the matrix.
    transform.idt();
    transform.translate(position);
    transform.rotate(rotation);
    transform.scale(scale.x, scale.y, scale.z);
  }


  /**
   * Sets the origin point <br>
   * (defaults to 0,0,0)
   *
   * @param point the new origin point
   */
  public final void setOrigin(Vector3 point) {
    this.origin.set(point);
  }

  public final Vector3 getWorldPosition() {
    // Adds the pivot turned by the rotation, ignoring scale. With pivot (0,1,0) and a 90 degree
    // turn about Z, the result is position plus (-1,0,0).
    return position.cpy().add(pivot.cpy().mul(rotation));
  }


  public abstract BoundingVolume getVisibleBounds();

  public abstract BoundingVolume getSelectionBounds();

  public abstract BoundingVolumes getAllBounds();

  public abstract float intersect(Ray ray);

  /**
   * Intersects the provided ray
   *
   * @param ray the ray
   */
  public abstract float intersectPoint(Ray ray, Vector3 point);

  public abstract void dispose();

  protected void setRenderContext(RenderContext2 renderContext) {
  }

  public abstract boolean containsPoint(Vector2 p);

  public abstract void setFlags(boolean justTransforms, boolean justBounds);

  public boolean isAnimating() {
    return false;
  }

  /**
   * Possible states for a
   * SceneObject
   */
  public static final class State {
    public static final int ACTIVE = 1;
    public static final int INACTIVE = 2;
    public static final int DISPOSED = 3;

    private static final int[] VALUES = new int[]{
      ACTIVE,
      INACTIVE,
      DISPOSED
    };

    public static int[] values() {
      // Returns a copy, so callers cannot change the shared array.
      return VALUES.clone();
    }

    protected State() {
    }
  }

  public abstract BoundingVolume getBounds();

  public abstract Map<CompositePart, BoundingVolume> getSelectionMap();
}
