/*
 * Flat box panel: the constructor builds a box renderable sized to the given width and depth with
 * a fixed height of 10, attaches it to the node and refreshes, and the release step drops the
 * reference after the base class releases its renderables.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.scene.EventHandler;
import com.talrerel.osmose.visualization.gdxengine.render.model.Box3D;

/** Box-shaped panel node. */
public final class PanelNode extends CompositeObject implements EventHandler {

  private final Color tint;

  private final Material material;

  private float width, height, depth;

  private Box3D renderable;

  /**
   * Normal constructor.
   *
   * @param panelWidth panel width.
   * @param panelDepth panel depth.
   * @param surfaceMaterial material.
   */
  public PanelNode(float panelWidth, float panelDepth, Material surfaceMaterial) {
    tint = new Color(0.5f, 0.5f, 0.5f, 1.0f);
    setName("panel");

    this.width = panelWidth;
    // Thickness is fixed and not taken from the caller.
    this.height = 10.0f;
    this.depth = panelDepth;

    this.material = surfaceMaterial;
    this.renderable = null;
    this.renderable = new Box3D(new Vector3(width, height, depth), material);
    this.renderable.setNode(this);
    this.renderable.build();
    this.addRenderable(renderable);
    refreshAll();
  }

  /** Drops the cached renderable. */
  @Override
  public final void releaseRenderables() {
    super.releaseRenderables();
    // Nulled after super releases it, so the node holds no released renderable.
    renderable = null;
  }
}
