/*
 * Keeps an ordered list of child scene nodes and passes most calls down to them. Render context,
 * state changes and activation reach every child. Bounds are the union of the children's valid
 * bounds, and a ray hit is the nearest child hit. Readiness and filter matching hold only when
 * every child agrees. Children are owned: removing one, or disposing of the container, disposes of
 * them.
 */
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
import com.talrerel.osmose.visualization.gdxengine.visitors.NodeVisitor;

import java.util.Map;

/** A node grouping child nodes: its bounds and hits are those of its children. */
public abstract class ContainerNode extends SceneNode {
  /**
   * Owned children in insertion order; addChild first takes a child out of its previous container,
   * so moving a node never leaves it listed in two.
   */
  final Array<SceneNode> children = new Array<>();
  private int state;

  public final void addChild(final SceneNode child) {
    // A child added again to this same container is taken out and appended, which moves it to the
    // end of the list.
    if (child.parent instanceof ContainerNode) {
      ((ContainerNode) child.parent).children.removeValue(child, true);
    }
    child.parent = this;
    children.add(child);
    // A child added after the context is set gets it at once; otherwise it gets it when
    // setRenderContext later runs on this container.
    if (renderContext != null) {
      child.setRenderContext(renderContext);
    }
  }

  /** Takes the child out of this container and disposes of it. */
  public final void removeChild(final SceneNode child) {
    // Matches by identity; a child not held here is neither detached nor disposed of.
    if (child != null && children.removeValue(child, true)) {
      child.parent = null;
      child.dispose();
    }
  }

  @Override
  public void setRenderContext(final RenderContext2 renderContext) {
    super.setRenderContext(renderContext);
    for (final SceneNode child : children) {
      child.setRenderContext(renderContext);
    }
  }

  /**
   * Stores the state for this node only; unlike applyState it does not reach the children, and
   * isActive reads it.
   */
  @Override
  public void setState(final int newState) {
    state = newState;
  }

  @Override
  public boolean isActive() {
    return state == State.ACTIVE;
  }

  @Override
  public void applyState(final int newState) {
    super.applyState(newState);
    for (final SceneNode child : children) {
      child.applyState(newState);
    }
  }

  @Override
  public void activate() {
    super.activate();
    for (final SceneNode child : children) {
      child.activate();
    }
  }

  @Override
  public void deactivate() {
    super.deactivate();
    for (final SceneNode child : children) {
      child.deactivate();
    }
  }

  /**
   * Extends a fresh volume by each valid child volume only, so a container with no valid children
   * returns that fresh volume rather than null.
   */
  private BoundingVolume sum(final boolean selection) {
    final BoundingVolume result = new BoundingVolume();
    for (final SceneNode child : children) {
      final BoundingVolume volume = selection ? child.getSelectionBounds() : child.getVisibleBounds();
      if (volume != null && volume.isValid()) {
        result.extend(volume);
      }
    }
    return result;
  }

  @Override
  public BoundingVolume getVisibleBounds() {
    return sum(false);
  }

  @Override
  public BoundingVolume getSelectionBounds() {
    return sum(true);
  }

  @Override
  public BoundingVolume getBounds() {
    return sum(false);
  }

  @Override
  public BoundingVolumes getAllBounds() {
    final BoundingVolumes volumes = new BoundingVolumes();
    for (final SceneNode child : children) {
      final BoundingVolumes childVolumes = child.getAllBounds();
      if (childVolumes != null) {
        volumes.merge(childVolumes);
      }
    }
    return volumes;
  }

  /** The nearest hit among the children, -1 for none. */
  @Override
  public float intersect(final Ray ray) {
    // -1 stands for no hit, and a hidden container reports none without asking its children; e.g.
    // child hits at 4, 2.5 and -1 give 2.5.
    float nearest = -1f;
    if (!isVisible()) {
      return nearest;
    }
    for (final SceneNode child : children) {
      final float distance = child.intersect(ray);
      if (distance >= 0f && (nearest < 0f || distance < nearest)) {
        nearest = distance;
      }
    }
    return nearest;
  }

  @Override
  public float intersectPoint(final Ray ray, final Vector3 point) {
    // Each child writes into tmp; the caller's point is overwritten only when a nearer hit is
    // found, so it stays as given when the result is -1.
    final Vector3 tmp = new Vector3();
    float nearest = -1f;
    for (final SceneNode child : children) {
      final float distance = child.intersectPoint(ray, tmp);
      if (distance >= 0f && (nearest < 0f || distance < nearest)) {
        nearest = distance;
        point.set(tmp);
      }
    }
    return nearest;
  }

  @Override
  public boolean containsPoint(final Vector2 p) {
    // Stops at the first child containing the point; an empty container contains none.
    for (final SceneNode child : children) {
      if (child.containsPoint(p)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void releaseRenderables() {
    for (final SceneNode child : children) {
      child.releaseRenderables();
    }
  }

  /** Disposes of the children, then leaves the registry and the parent. */
  @Override
  public void dispose() {
    // Pops the last child each time, so children are disposed of last to first, each with its
    // parent link cleared first, and the list is empty before the container leaves the registry.
    while (children.size > 0) {
      final SceneNode child = children.pop();
      child.parent = null;
      child.dispose();
    }
    SceneObjectRegistry.unregister(this);
    releaseNode();
  }

  @Override
  public boolean matchesFilter(final AssetRequest filter) {
    // Plain &= runs over all children with no early exit; with no children the result stays true,
    // so an empty container matches any filter.
    boolean result = true;
    for (final SceneNode child : children) {
      result &= child.matchesFilter(filter);
    }
    return result;
  }

  @Override
  public boolean isReady() {
    // Same rule as matchesFilter: ready only when every child is ready, and an empty container
    // counts as ready.
    boolean result = true;
    for (final SceneNode child : children) {
      result &= child.isReady();
    }
    return result;
  }

  @Override
  public void setEnabledAll(final boolean enabled) {
    for (final SceneNode child : children) {
      child.setEnabledAll(enabled);
    }
  }

  @Override
  public Vector3 getOrientation(final Model3D.Orientation orientation) {
    // Adds the children's vectors, e.g. (1,0,0) and (0,2,0) give (1,2,0); with no children the
    // result is the zero vector.
    final Vector3 result = new Vector3();
    for (final SceneNode child : children) {
      result.add(child.getOrientation(orientation));
    }
    return result;
  }

  @Override
  public void handleEvent(final NodeVisitor nodeVisitor) {
    // Visits this container before its children, so a visitor walks the tree depth first in
    // pre-order.
    nodeVisitor.visit(this);
    for (final SceneNode child : children) {
      child.handleEvent(nodeVisitor);
    }
  }

  @Override
  public Map<CompositePart, BoundingVolume> getSelectionMap() {
    return null;
  }
}
