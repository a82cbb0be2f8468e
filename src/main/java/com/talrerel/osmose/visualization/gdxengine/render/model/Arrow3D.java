/*
 * Builds an arrow mesh between two fixed points, using the material given at construction, and
 * stores it as this renderer's model and renderable. Nothing is built until build() runs, so this
 * class leaves the inherited model fields as they were until then.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.osmose.visualization.gdxengine.exceptions.EngineException;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class Arrow3D extends BaseRenderer {
  private final Vector3 from;
  private final Vector3 to;
  private Material material;

  /** Create a 3D arrow object to display from the given material. */
  public Arrow3D(final Vector3 source, final Vector3 target, final Material mat) {
    from = source;
    to = target;
    material = mat;
  }

  /** Create the arrow 3D object. */
  public final void build() {
    if (null == material) {
      throw new EngineException("Arrow3D material missing");
    }
    final ModelBuilder builder = new ModelBuilder();
    // Arguments to libGDX createArrow: the cap takes 0.2 of the arrow's length, the stem thickness
    // factor is 0.5, and the round parts use 20 divisions. Each vertex carries position, unpacked
    // colour and normal.
    final com.badlogic.gdx.graphics.g3d.Model oModel =
        builder.createArrow(
            from.x,
            from.y,
            from.z,
            to.x,
            to.y,
            to.z,
            0.2f,
            0.5f,
            20,
            4,
            material,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal);
    model = new NamedModel(oModel, "internal_arrow");
    renderable = new RenderableModel(model);
  }

}
