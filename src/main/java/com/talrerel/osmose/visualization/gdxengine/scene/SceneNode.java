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

  /** What the node stands for in the configurator (a configuration instance id at the root), -1 when nothing. */
  private long id = -1L;

  public final long getId() {
    return id;
  }

  public final void setId(final long newId) {
    id = newId;
  }

  /** @return the topmost container of the node (the node itself when it has no parent) */
  public static SceneNode getRoot(final SceneNode node) {
    SceneNode root = node;
    while (root.parent != null) {
      root = root.parent;
    }
    return root;
  }

  /** Sets the state of the node and of every node it contains. */
  public void applyState(final int state) {
    setState(state);
  }

  /** @return whether the node is a part of a loaded model, which POIs can cover */
  public boolean isModelPart() {
    return false;
  }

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
  protected void setRenderContext(final RenderContext2 renderContext) {
    this.renderContext = renderContext;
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
