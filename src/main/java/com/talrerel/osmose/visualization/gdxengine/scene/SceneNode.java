package com.talrerel.osmose.visualization.gdxengine.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;
import com.talrerel.osmose.visualization.gdxengine.visitors.NodeVisitor;

/**
 * A node of the scene graph: an object with a state (active or not), a parent, a render layer
 * and the render context it is drawn with.
 */
public abstract class SceneNode extends SceneObject {
  /** Whether the user may select the node. */
  public boolean selectable = true;
  /** The container holding this node, null at the root. */
  protected SceneNode parent;
  protected RenderContext2 renderContext;
  private int layer = RenderLayers.DEFAULT;
  private final Vector3 hitPoint = new Vector3();

  public final void setName(final String newName) {
    name = newName;
  }

  public final void setLayer(final int newLayer) {
    layer = newLayer;
  }

  public final int getLayer() {
    return layer;
  }

  public final SceneNode getParent() {
    return parent;
  }

  @Override
  protected void setRenderContext(final RenderContext2 renderContext2) {
    renderContext = renderContext2;
  }

  public abstract void setState(int state);

  public abstract boolean isActive();

  public void activate() {
    setState(State.ACTIVE);
  }

  public void deactivate() {
    setState(State.INACTIVE);
  }

  /** Only active nodes are drawn and hit. */
  public boolean isVisible() {
    return isActive();
  }

  /**
   * The point of this node under the current touch (or mouse) position, seen through the render
   * context's camera; unchanged when the ray misses.
   */
  public Vector3 getHitPoint() {
    final Camera camera = renderContext != null ? renderContext.camera : null;
    if (camera != null && Gdx.input != null) {
      final Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY());
      intersectPoint(ray, hitPoint);
    }
    return hitPoint;
  }

  /** Bounds are summed again on each request, so there are no cached flags to reset. */
  @Override
  public void setFlags(final boolean justTransforms, final boolean justBounds) {
  }

  /** Takes the node out of its container. */
  protected final void releaseNode() {
    if (parent instanceof ContainerNode) {
      ((ContainerNode) parent).children.removeValue(this, true);
    }
    parent = null;
  }

  public abstract void releaseRenderables();

  public abstract boolean matchesFilter(AssetRequest filter);

  public abstract boolean isReady();

  public abstract void setEnabledAll(boolean enabled);

  public abstract Vector3 getOrientation(Model3D.Orientation orientation);

  public abstract void handleEvent(NodeVisitor nodeVisitor);
}
