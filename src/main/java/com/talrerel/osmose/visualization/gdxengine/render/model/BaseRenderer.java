package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolumes;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.renderable.RenderObject;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;

/**
 * A renderable drawing one model instance ({@link #renderable}) of a {@link NamedModel}, placed by
 * its owner's transform. Bounds, hits and screen containment come from the instance's meshes.
 */
public abstract class BaseRenderer extends RenderObject {
  /** 3: drawn in the 3D model pass; 2: drawn with the 2D camera (overlay shapes). */
  protected int renderMode = 3;
  protected NamedModel model;
  protected RenderableModel renderable;
  /** The last world bounds computed (the owner may have moved since: see getBounds). */
  protected BoundingVolume cachedBounds;
  public boolean enabled = true;
  private boolean highlighted;
  private boolean selectable = true;

  /** Attaches the renderable to the composite object whose transform places it. */
  public void setNode(final CompositeObject node) {
    setOwner(node);
  }

  /** Puts the instance where its owner stands. */
  @Override
  public void refresh() {
    if (renderable != null && owner != null) {
      renderable.transform.set(owner.getTransform());
    }
    cachedBounds = null;
  }

  public void render(final ModelBatch batch, final Environment environment) {
    if (renderable != null) {
      if (environment != null) {
        batch.render(renderable, environment);
      } else {
        batch.render(renderable);
      }
    }
  }

  @Override
  public void drawModel(final ModelBatch modelBatch, final Environment environment) {
    render(modelBatch, environment);
  }

  @Override
  public void drawSprite(final SpriteBatch spriteBatch) {
  }

  @Override
  public void drawShape(final ShapeRenderer shapeRenderer) {
  }

  /** Applies an asset request to the model; the base renderer takes none. */
  public boolean accept(final AssetRequest asset) {
    return false;
  }

  /** True once the model instance exists. */
  public boolean isDone() {
    return renderable != null;
  }

  public boolean isReady() {
    return isDone();
  }

  /** The composite sums its renderables' readiness through this. */
  @Override
  public boolean isHovered() {
    return isReady();
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public void setHighlighted(final boolean value) {
    highlighted = value;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public void setSelectable(final boolean value) {
    selectable = value;
  }

  @Override
  public boolean needsExtraPass() {
    return false;
  }

  @Override
  public RenderableModel getRenderData() {
    return renderable;
  }

  /** The model's bounds in its own frame (before the owner's transform). */
  @Override
  public BoundingVolume getCenter() {
    final BoundingVolume volume = new BoundingVolume();
    if (renderable != null) {
      renderable.calculateBoundingBox(volume);
    }
    return volume;
  }

  /**
   * The bounds in the world: the local bounds through the owner's current transform, computed
   * again on each call since the owner moves without telling its renderables.
   */
  @Override
  public BoundingVolume getBounds() {
    if (renderable == null) {
      return null;
    }
    refresh();
    final BoundingVolume volume = getCenter();
    if (volume.isValid()) {
      volume.mul(renderable.transform);
    }
    cachedBounds = volume;
    return cachedBounds;
  }

  @Override
  public BoundingVolumes getStyle() {
    final BoundingVolume bounds = getBounds();
    return bounds == null ? null : new BoundingVolumes(new BoundingVolume(bounds));
  }

  @Override
  public Vector3 getAnchor(final Model3D.Orientation anchor) {
    return new Vector3();
  }

  @Override
  public float intersectDistance(final Ray ray) {
    return intersectDistance(ray, new Vector3());
  }

  /** Distance from the ray origin to where it enters the world bounds, -1 when it misses. */
  @Override
  public float intersectDistance(final Ray ray, final Vector3 intersection) {
    if (!visible || !pickable) {
      return -1f;
    }
    final BoundingVolume bounds = getBounds();
    if (bounds == null || !bounds.isValid()) {
      return -1f;
    }
    if (Intersector.intersectRayBounds(ray, bounds, intersection)) {
      return ray.origin.dst(intersection);
    }
    return -1f;
  }

  /** Whether the screen point falls in the screen rectangle of the world bounds. */
  @Override
  public boolean containsPoint(final Vector2 mousePosition) {
    final Camera camera = SceneRenderer.getInstance().camera3D;
    final BoundingVolume bounds = getBounds();
    if (camera == null || bounds == null || !bounds.isValid()) {
      return false;
    }
    float minX = Float.POSITIVE_INFINITY;
    float minY = Float.POSITIVE_INFINITY;
    float maxX = Float.NEGATIVE_INFINITY;
    float maxY = Float.NEGATIVE_INFINITY;
    final Vector3 corner = new Vector3();
    for (int i = 0; i < 8; i++) {
      corner.set((i & 4) != 0 ? bounds.max.x : bounds.min.x,
          (i & 2) != 0 ? bounds.max.y : bounds.min.y,
          (i & 1) != 0 ? bounds.max.z : bounds.min.z);
      camera.project(corner);
      minX = Math.min(minX, corner.x);
      maxX = Math.max(maxX, corner.x);
      minY = Math.min(minY, corner.y);
      maxY = Math.max(maxY, corner.y);
    }
    return mousePosition.x >= minX && mousePosition.x <= maxX && mousePosition.y >= minY && mousePosition.y <= maxY;
  }

  /** True when the request concerns this renderable's model. */
  @Override
  public boolean matchesFilter(final AssetRequest filter) {
    return filter != null && model != null && filter.concerns(model.name);
  }

  /** Drops the model instance; the model itself is released by its owner. */
  protected void releaseModel() {
    renderable = null;
    model = null;
    cachedBounds = null;
  }

  @Override
  public void dispose() {
    releaseModel();
  }
}
