/*
 * A render object that produces no 3D output: each method returns a neutral value (an empty
 * vector, false, null or no action). Subclasses add only what they draw by other means. update,
 * containsPoint and dispose can still be overridden; the rest are final.
 */
package com.talrerel.osmose.visualization.gdxengine.render.overlay;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolumes;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;
import com.talrerel.osmose.visualization.gdxengine.render.renderable.RenderObject;

public abstract class EmptyRenderer extends RenderObject {
  @Override
  public final Vector3 getAnchor(final Model3D.Orientation orientation) {
    return new Vector3();
  }

  @Override
  public final float intersectDistance(final Ray ray) {
    // A plain ray reports -1, while the offset variant below reports 0.
    return -1;
  }

  @Override
  public final float intersectDistance(final Ray ray, final Vector3 modelOffset) {
    return 0;
  }

  @Override
  public void update() {
  }

  @Override
  public final void drawModel(final ModelBatch modelBatch, final Environment environment) {
  }

  @Override
  public boolean containsPoint(final Vector2 mousePosition) {
    return false;
  }

  @Override
  public final boolean matchesFilter(final AssetRequest filter) {
    return false;
  }

  /**
   * getBounds, getCenter, getStyle and getRenderData all return null here, so callers must handle
   * a null result for these objects.
   */
  @Override
  public final BoundingVolume getBounds() {
    return null;
  }

  @Override
  public final BoundingVolume getCenter() {
    return null;
  }

  @Override
  public final BoundingVolumes getStyle() {
    return null;
  }

  @Override
  public final boolean needsExtraPass() {
    return false;
  }

  @Override
  public final boolean isHovered() {
    return false;
  }

  @Override
  public final void refresh() {
  }

  @Override
  public final RenderableModel getRenderData() {
    return null;
  }

  @Override
  public void dispose() {
  }
}
