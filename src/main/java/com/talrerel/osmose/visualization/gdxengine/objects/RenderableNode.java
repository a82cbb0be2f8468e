package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.osmose.visualization.gdxengine.scene.EventHandler;
import com.talrerel.osmose.visualization.gdxengine.render.model.NamedRender;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;

/**
 * Represents a scene node with exactly one renderable. Loading state, refresh, filtering and
 * highlight/selection changes are forwarded to that renderable.
 */
public abstract class RenderableNode extends InfoPointHost implements EventHandler {

  protected final NamedRender renderable;

  /**
   * Order matters: the node is set before load, and refresh runs last, after registration and
   * layer setup.
   */
  public RenderableNode(NamedRender renderable) {
    this.renderable = renderable;
    this.renderable.setNode(this);
    this.renderable.load();
    this.addRenderable(this.renderable);
    setLayer(RenderLayers.DEFAULT);
    this.renderable.refresh();
  }

  @Override
  public final void dispose() {
    if (renderable != null) {
      // The renderable is unloaded before the base dispose runs.
      renderable.unload();
    }
    super.dispose();
  }

  @Override
  public final boolean matchesFilter(AssetRequest request) {
    return renderable.matchesFilter(request);
  }

  /** Returns the loading state of the inner object. */
  @Override
  public final boolean isReady() {
    return renderable.isReady();
  }

  @Override
  public final void refreshAll() {
    renderable.refresh();
  }

  /** Updates the renderable's highlight state only when it changes. */
  public final void setHighlighted(final boolean newValue) {
    // If the state is already equal, the setter is skipped, so repeated calls do nothing.
    if (renderable.isHighlighted() != newValue) {
      renderable.setHighlighted(newValue);
    }
  }

  /** Updates the renderable's selectable state only when it changes. */
  public final void setSelectable(final boolean newValue) {
    if (renderable.isSelectable() != newValue) {
      renderable.setSelectable(newValue);
    }
  }
}
