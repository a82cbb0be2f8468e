package com.talrerel.osmose.visualization.gdxengine.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolumes;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.objects.CompositePart;
import com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode;
import com.talrerel.osmose.visualization.gdxengine.visitors.NodeVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.renderable.RenderObject;

import java.util.Map;

/**
 * Represents a composite object, consisting in a collection of
 * {@link RenderObject RenderObject}, rendered together
 */
public abstract class CompositeObject extends SceneNode {

  /* Bounds Cache */
  private final BoundingVolume boundsCache = new BoundingVolume();
  /* Renderables collection */
  protected final Array<RenderObject> renderables = new Array<>();


  /* Object's state */
  private int state;

  /* The points of interest shown on the object */
  private final Array<LayeredNode> pois = new Array<>();

  public final void addPoi(final LayeredNode poi) {
    pois.add(poi);
  }

  public final boolean hasPois() {
    return pois.size > 0;
  }

  public final Array<LayeredNode> getPois() {
    return pois;
  }


  @Override
  public void activate() {
    // Renderables are shown before the node state changes.
    for (final RenderObject r : renderables) {
      r.visible = true;
    }
    super.activate();
  }


  @Override
  public void deactivate() {
    for (final RenderObject r : renderables) {
      r.visible = false;
    }
    super.deactivate();
  }


  /**
   * Adds a renderable
   *
   * @param r the renderable
   */
  public final void addRenderable(RenderObject r) {
    renderables.add(r);
  }


  /**
   * Removes a renderable from the SceneRenderer and
   * from the internal list
   *
   * @param r the renderable
   */
  public void removeRenderable(RenderObject r) {
    // The owner is cleared first, then the renderable is removed by identity and taken out of the
    // renderer.
    r.setOwner(null);
    renderables.removeValue(r, true);
    SceneRenderer.getInstance().removeObject(r);
  }

  @Override
  protected void setRenderContext(RenderContext2 renderContext) {
    super.setRenderContext(renderContext);
  }


  @Override
  protected void updateTransform() {
    super.updateTransform();
    // renderables is still null when the SceneObject constructor calls this override.
    if (renderables != null) {
      for (RenderObject r : renderables) {
        /* Refresh all renderables */
        if (r.getRenderData() != null) {
          // Each render data gets a copy of the matrix, so it only follows moves made through
          // updateTransform.
          r.getRenderData().transform.set(getTransform());
        }
      }
    }
  }


  /**
   * Sets the state of the object
   *
   * @param state the desired state
   */
  @Override
  public final void setState(int state) {
    this.state = state;
  }


  /**
   * Returns true if the object is currently active
   *
   * @return active state
   */
  @Override
  public final boolean isActive() {
    // state starts at 0, which is none of the State values, so this is false until setState is
    // called.
    return state == State.ACTIVE;
  }


  /**
   * Returns the visible bounding volume of the object<br>
   * as the sum of the renderables' visible bounds, kept in the internal cache
   *
   * @return the bounds, or null without renderables
   */
  @Override
  public BoundingVolume getVisibleBounds() {
    // getVisibleBounds and getSelectionBounds share boundsCache, so a call to either overwrites
    // the volume the other returned. Invalid renderable bounds are skipped.
    if (renderables.size > 0) {
      boundsCache.reset();
      /* Sum of the renderables' bounds */
      for (RenderObject renderable : renderables) {
        BoundingVolume rv = renderable.getBounds();
        if (rv != null && rv.isValid()) {
          boundsCache.extend(rv);
        }
      }
      return boundsCache;
    } else {
      return null;
    }
  }


  /**
   * Returns the selection bounding volume of the object<br>
   * as the sum of the renderables' selection bounds, kept in the internal cache
   *
   * @return the bounds, or null without renderables
   */
  @Override
  public BoundingVolume getSelectionBounds() {
    if (renderables.size > 0) {
      boundsCache.reset();
      /* Sum of the renderables' bounds */
      for (RenderObject renderable : renderables) {
        BoundingVolume rv = renderable.getBounds();
        if (rv != null && rv.isValid()) {
          boundsCache.extend(rv);
        }
      }
      return boundsCache;
    } else {
      return null;
    }
  }


  /**
   * Returns all bounding volumes of the object<br>
   * merged from the renderables' volumes
   *
   * @return the bounds, or null without renderables
   */
  @Override
  public BoundingVolumes getAllBounds() {
    if (renderables.size > 0) {
      /* Sum of the renderables' volumes */
      final BoundingVolumes bVolumes = new BoundingVolumes();
      for (RenderObject renderable : renderables) {
        final BoundingVolumes rVolumes = renderable.getStyle();
        if (rVolumes != null && rVolumes.isValid()) {
          bVolumes.merge(rVolumes);
        }
      }
      return bVolumes;
    } else {
      return null;
    }
  }


  @Override
  public float intersect(Ray r) {
    // Returns the first hit in renderable order, which may not be the nearest.
    if (!isVisible()) {
      return -1f;
    }
    for (RenderObject ro : renderables) {
      final float distance = ro.intersectDistance(r);
      if (distance >= 0f) {
        return distance;
      }
    }
    return -1f;
  }

  @Override
  public final float intersectPoint(Ray ray, Vector3 point) {
    Vector3 tmp = new Vector3();
    Vector3 tmpg = new Vector3();
    float res = Float.POSITIVE_INFINITY;
    for (RenderObject ro : renderables) {
      // Only the nearest hit's point is kept. point is written only when something was hit, and -1
      // means none.
      final float distance = ro.intersectDistance(ray, tmp);
      if (distance >= 0f) {
        if (distance < res) {
          res = distance;
          tmpg.set(tmp);
        }
      }
    }
    if (Float.isInfinite(res)) {
      return -1f;
    } else {
      point.set(tmpg);
      return res;
    }
  }

  /**
   * Determines whether the provided screen-space point intersects a visible renderable of this object<br>
   * Uses renderables screen coordinates instead of a projected RayIntersector
   *
   * @param p the point
   * @return intersection result
   */
  @Override
  public final boolean containsPoint(Vector2 p) {
    // Hidden renderables never count as containing the point.
    for (RenderObject r : renderables) {
      if (r.visible) {
        if (r.containsPoint(p)) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Marks this {@link CompositeObject CompositeObject} disposed and removes all its renderables
   */
  @Override
  public void releaseRenderables() {
    state = State.DISPOSED;
    // Always takes index 0 because removeRenderable shrinks the array. A null entry ends the loop,
    // since removeRenderable would throw on null.
    while (renderables.size > 0) {
      final RenderObject object = renderables.get(0);
      if (object == null) {
        break;
      }
      removeRenderable(object);
    }
  }


  @Override
  public void dispose() {
    // Renderables are released before the object leaves the registry and the node is released.
    releaseRenderables();
    SceneObjectRegistry.unregister(this);
    releaseNode();
    // Its points of interest leave the scene with it.
    for (final LayeredNode poi : pois) {
      poi.dispose();
    }
    pois.clear();
  }

  @Override
  public boolean matchesFilter(AssetRequest filter) {
    // An object with no renderables matches any filter.
    boolean result = true;
    for (RenderObject r : renderables) {
      result &= r.matchesFilter(filter);

    }
    return result;
  }

  @Override
  public boolean isReady() {
    // True when there are no renderables.
    boolean res = true;
    for (final RenderObject ro : renderables) {
      res &= ro.isHovered();
    }
    return res;
  }

  public void refreshAll() {
    for (RenderObject ro : renderables) {
      ro.refresh();
    }
  }

  /** Sets the pickable flag of all renderables of the composite at once */
  @Override
  public final void setEnabledAll(boolean enabled) {
    // Only the renderables' flags change. This object's own pickable field is untouched.
    for (RenderObject object : this.renderables) {
      object.pickable = enabled;
    }
  }

  /**
   * Gets the sum of the requested world anchor for all renderables
   *
   * @param orientation an orientation
   * @return summed world anchor vector
   */
  @Override
  public final Vector3 getOrientation(Model3D.Orientation orientation) {
    // A sum, not an average: anchors (1,0,0) and (3,0,0) give (4,0,0). With no renderables the
    // result is the zero vector.
    final Vector3 res = new Vector3();
    for (RenderObject ro : renderables) {
      res.add(ro.getAnchor(orientation));
    }
    return res;
  }

  @Override
  public final Map<CompositePart, BoundingVolume> getSelectionMap() {
    return null;
  }

  @Override
  public void handleEvent(NodeVisitor nodeVisitor) {
  }

  @Override
  public final BoundingVolume getBounds() {
    return null;
  }
}
